/*
 * Closes SeniorAddDialogActivity when the launcher broadcasts an easy-mode change; any other
 * action reaching the receiver is ignored.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.secutil.Log;

class SeniorAddModeChangeReceiver extends BroadcastReceiver {
    final SeniorAddDialogActivity activity;

    SeniorAddModeChangeReceiver(SeniorAddDialogActivity seniorAddDialogActivity) {
        super();
        activity = seniorAddDialogActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Comparing from the constant side means a broadcast without an action yields false
        // instead of throwing.
        if ("com.android.launcher.action.EASY_MODE_CHANGE".equals(action)) {
            Log.secD("SeniorAddDialogActivity", "Launcher mode is changed");
            activity.finish();
        }
    }
}
