/*
 * Finishes SeniorContactSelector when its animation ends, with the cancel flag choosing how.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.util.secutil.Log;
import android.view.animation.Animation;
import android.widget.FrameLayout;

class SelectorAnimationListener implements Animation.AnimationListener {
    final boolean cancel;
    final FrameLayout layout;
    final SeniorContactSelector selector;

    SelectorAnimationListener(SeniorContactSelector contactSelector, boolean isCancel, FrameLayout frameLayout) {
        selector = contactSelector;
        cancel = isCancel;
        layout = frameLayout;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Log.secD("SeniorContactSelector", "onAnimationEnd cancel:" + cancel);
        // Cancel finishes with no transition animation; otherwise the layout is made invisible
        // before finishing and the default transition is kept.
        if (cancel) {
            selector.finish();
            selector.overridePendingTransition(0, 0);
        } else {
            layout.setVisibility(FrameLayout.INVISIBLE);
            selector.finish();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
