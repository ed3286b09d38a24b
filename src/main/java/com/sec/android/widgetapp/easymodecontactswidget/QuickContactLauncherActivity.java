/*
 * Forwards its launch intent to quick contact. onCreate first runs
 * RequestPermissionsActivity.requestPermissionIfNeeded, and only when that returns false does
 * processIntent build the quick-contact intent from the incoming one and start it. processIntent
 * finishes the activity whether or not the start succeeded.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.secutil.Log;
import android.widget.Toast;

public class QuickContactLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Request code 0 and the favorite string are passed on as the permission request's code
        // and action description.
        boolean needToRequestPermission = RequestPermissionsActivity.requestPermissionIfNeeded(
                this,
                0,
                getString(R.string.favorite));

        if (!needToRequestPermission) {
            processIntent();
        }
    }

    /**
     * Process intent to launch quick contact
     */
    private void processIntent() {
        final Intent intent = getIntent();
        Log.secD("QuickContactLauncherActivity", "data:" + intent.getData());
        Intent quickContactIntent = QuickContactIntents.createQuickContactIntent(intent);

        try {
            startActivity(quickContactIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getBaseContext(), getString(R.string.quickcontact_missing_app),
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Logs before every finish, including the one at the end of processIntent.
     */
    @Override
    public void finish() {
        Log.secD("QuickContactLauncherActivity", "finish");
        super.finish();
    }
}
