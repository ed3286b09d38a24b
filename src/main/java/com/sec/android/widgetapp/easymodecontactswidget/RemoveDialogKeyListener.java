/*
 * Closes the remove dialog and its activity when the back key is pressed; returning false leaves
 * the key event unconsumed for the dialog's own handling.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.content.DialogInterface;
import android.view.KeyEvent;

class RemoveDialogKeyListener implements DialogInterface.OnKeyListener {
    final RemoveDialogActivity activity;

    RemoveDialogKeyListener(RemoveDialogActivity removeDialogActivity) {
        activity = removeDialogActivity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            activity.finish();
        }
        return false;
    }
}
