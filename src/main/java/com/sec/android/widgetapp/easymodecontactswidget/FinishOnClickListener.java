/*
 * Dialog button listener that finishes the given activity only when it was built with finish set
 * to true, whichever button it is attached to.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * class to handle onClick event and Finish the Activity
 */
final class FinishOnClickListener implements DialogInterface.OnClickListener {

    final boolean finishActivity;
    final Activity activity;

    FinishOnClickListener(final boolean finish, final Activity act) {

        this.finishActivity = finish;
        this.activity = act;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        if (finishActivity) {
            activity.finish();
        }
    }
}
