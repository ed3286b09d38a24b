/*
 * Handles the cancel button of the remove dialog by closing the activity's dialog and finishing
 * the activity, leaving the favorites database untouched.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.content.DialogInterface;

class CancelRemoveClickListener implements DialogInterface.OnClickListener {
    final RemoveDialogActivity activity;

    CancelRemoveClickListener(RemoveDialogActivity removeDialogActivity) {
        activity = removeDialogActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dialog.dismiss();
        activity.finish();
    }
}
