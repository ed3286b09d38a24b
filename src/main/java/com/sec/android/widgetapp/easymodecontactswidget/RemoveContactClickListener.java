/*
 * Confirms removal of one widget slot: reads the slot's contact id, deletes its row, closes the
 * database, passes the id to ContactPhotoUtil.deleteOldPhotos, refreshes the widget, then closes
 * the dialog and activity.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

class RemoveContactClickListener implements DialogInterface.OnClickListener {
    final RemoveDialogActivity activity;
    final int position;
    final int widgetId;
    final Intent refreshIntent;

    RemoveContactClickListener(RemoveDialogActivity removeDialogActivity, int selectedWidgetId, int selectedPosition,
            Intent intent) {
        activity = removeDialogActivity;
        widgetId = selectedWidgetId;
        position = selectedPosition;
        refreshIntent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        FavoriteDbControl dbControl = new FavoriteDbControl(activity.getBaseContext());

        // Stays -1 when no row matches the slot, and that value is still passed to
        // deleteOldPhotos.
        long selectedContactId = -1L;
        // The contact id must be read before the delete below, since the row is gone afterwards.
        Cursor cursor = dbControl.queryFavoriteContacts(FavoriteDbHelper.buildWidgetPositionWhere(widgetId, position));
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                selectedContactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
            }
            cursor.close();
        }

        dbControl.deleteFavorite(FavoriteDbHelper.buildWidgetPositionWhere(widgetId, position));
        if (dbControl != null) {
            dbControl.closeDatabase();
        }

        ContactPhotoUtil.deleteOldPhotos(activity.getBaseContext(), selectedContactId, false);

        // Runs only after the row is deleted and the database closed.
        FavoriteWidgetProviderBase.refreshLargeWidget(activity.getBaseContext(), refreshIntent, widgetId);

        activity.dialog.dismiss();
        activity.finish();
    }
}
