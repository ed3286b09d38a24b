/*
 * Hosts the add-contact chooser on a dimmed full-screen layer launched from the widget. Once
 * permissions are in place, onCreate shows the dim layout and opens AddContactDialogFragment for
 * the widget id and slot from the intent. When the dialog closes, the fragment calls fadeOutDim,
 * whose animation listener receives the cancel flag and the dim view.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.util.secutil.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

public class SeniorContactSelector extends Activity {
  private int appWidgetId;
  private int position;
  AddContactDialogFragment dialogFragment;
  private boolean needFinish;

  public void fadeOutDim(boolean cancel) {
      FrameLayout dimLayout = (FrameLayout) findViewById(R.id.layout_dim);
      Animation animation = AnimationUtils.loadAnimation(this, R.anim.exit);
      animation.setAnimationListener(new SelectorAnimationListener(this, cancel, dimLayout));
      // The animation is built either way but only started when the dim view exists.
      if (dimLayout != null) {
          dimLayout.startAnimation(animation);
      }
  }

  public boolean dispatchTouchEvent(MotionEvent motionEvent) {
      // Returning true without calling super consumes every touch on this activity's window, so
      // none of its views receive them; the dialog has its own window.
      return true;
  }

  public void finish() {
      Log.secD("SeniorContactSelector", "selector finish");
      super.finish();
  }

  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Log.secD("SeniorContactSelector", "onCreate");

      // The selector is set up only when requestPermissionIfNeeded returns false; missing extras
      // default to INVALID_APPWIDGET_ID and position -1.
      if (!RequestPermissionsActivity.requestPermissionIfNeeded(this, 0, getString(R.string.favorite))) {
          overridePendingTransition(R.anim.enter, R.anim.exit);
          setContentView(R.layout.dim);
          appWidgetId = getIntent().getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
          position = getIntent().getIntExtra("position", -1);
          dialogFragment = new AddContactDialogFragment();
          dialogFragment.showSelector(getFragmentManager(), appWidgetId, position);
      }
  }

  protected void onPause() {
      Log.secD("SeniorContactSelector", "onPause");
      super.onPause();
  }

  protected void onResume() {
      super.onResume();
      Log.secD("SeniorContactSelector", "onResume mNeedFinish:" + this.needFinish);
      // The flag is cleared before finishing, so a later resume does not finish again.
      if (this.needFinish) {
          this.needFinish = false;
          finish();
      }
  }
}
