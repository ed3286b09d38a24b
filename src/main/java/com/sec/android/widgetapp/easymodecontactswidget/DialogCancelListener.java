/*
 * When the remove dialog is cancelled rather than answered, finishes the owning activity so it
 * does not stay open without its dialog.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final RemoveDialogActivity activity;

    DialogCancelListener(RemoveDialogActivity removeDialogActivity) {
        activity = removeDialogActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
