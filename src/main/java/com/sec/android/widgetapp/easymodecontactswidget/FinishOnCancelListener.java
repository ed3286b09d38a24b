/*
 * Dialog cancel listener that finishes the given activity only when it was built with finish set
 * to true; otherwise cancelling just closes the dialog.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * class to handle Cancel event and Finish current activity
 */
final class FinishOnCancelListener implements DialogInterface.OnCancelListener {

    final boolean finishActivity;
    final Activity activity;

    FinishOnCancelListener(final boolean finish, final Activity act) {

        this.finishActivity = finish;
        this.activity = act;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {

        if (finishActivity) {
            activity.finish();
        }
    }
}
