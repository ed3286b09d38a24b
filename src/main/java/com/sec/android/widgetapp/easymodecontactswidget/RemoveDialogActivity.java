/*
 * Shows a confirmation dialog for removing one contact from a widget slot. The positive button's
 * listener receives this activity, the widget id, the position and the original intent. Cancel,
 * key and dismissal each get their own listener that holds the activity.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

public class RemoveDialogActivity extends Activity {
    AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getExtras() == null) {
            finish();
        }
        // Both extras default to -1, which is the value checked as missing.
        int appWidgetId = intent.getIntExtra("appWidgetId", -1);
        int position = intent.getIntExtra("position", -1);
        if (appWidgetId == -1 || position == -1) {
            finish();
        }

        dialog = new AlertDialog.Builder(this)
            .setMessage(getString(R.string.remove_contact_msg))
            .setPositiveButton(R.string.remove_description, new RemoveContactClickListener(this, appWidgetId, position, intent))
            .setNegativeButton(android.R.string.cancel, new CancelRemoveClickListener(this))
            .setOnKeyListener(new RemoveDialogKeyListener(this))
            .setOnCancelListener(new DialogCancelListener(this))
            .create();
        dialog.show();
    }
}
