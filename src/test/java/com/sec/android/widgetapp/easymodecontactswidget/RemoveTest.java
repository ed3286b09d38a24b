/*
 * Covers removing favourites. A tap on a slot in edit mode starts RemoveDialogActivity, whose
 * positive button deletes that contact's row and saved photo and reloads the widget's grid, while
 * the negative button or back keeps the row. DELETE broadcasts without a widget id, contact id or
 * position start nothing. REMOVE_PAGE removes every row of one widget together with their photos
 * and leaves the other widgets' rows and photos alone.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 8 and 9: removing one favourite, or a whole page of them. */
public class RemoveTest extends WidgetTestSupport {

    /**
     * A 4×4 bitmap is enough to create a photo file that getPhotoPath can find; WidgetTestSupport
     * deletes the files after each test.
     */
    private static void savePhoto(long contactId) {
        ContactPhotoUtil.savePhoto(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), contactId);
    }

    /** Taps the slot's delete button in edit mode; returns the dialog's activity. */
    private Activity tapDelete(int widgetId, int position) {
        // The edit flag makes the slot's tap start the delete dialog, which tapAndStart checks by
        // class name.
        SettingManager.setEditFlag(context, widgetId, true);
        return tapAndStart(widgetId, position, RemoveDialogActivity.class);
    }

    @Test
    public void removeDeletesRowAndPhotosAndRefreshes() {
        int widgetId = placeWidget();
        addFavorite(widgetId, 0, 7, "Ann Lee", null);
        addFavorite(widgetId, 1, 8, "Bob Kim", null);
        // Only contact 7 gets a photo, so getPhotoPath(7) returning null afterwards proves the
        // removal deleted it.
        savePhoto(7);
        GridReloadRecorder.reloaded.clear();

        Activity dialogActivity = tapDelete(widgetId, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion and reload posted by the click finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, favoriteCount("contact_id=7"));
        assertEquals(1, favoriteCount("contact_id=8"));
        assertNull(ContactPhotoUtil.getPhotoPath(7));
        assertTrue(GridReloadRecorder.reloaded.contains(widgetId));
        assertTrue(dialogActivity.isFinishing());
    }

    @Test
    public void cancelAndBackKeepRow() {
        int widgetId = placeWidget();
        addFavorite(widgetId, 0, 7, "Ann Lee", null);
        Activity dialogActivity = tapDelete(widgetId, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogActivity.isFinishing());

        dialogActivity = tapDelete(widgetId, 0);
        // The back key on the dialog must also finish the activity and keep the row.
        ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialogActivity.isFinishing());
        assertEquals(1, favoriteCount("contact_id=7"));
    }

    @Test
    public void deleteWithoutContactWidgetOrPositionOpensNothing() {
        int widgetId = placeWidget();
        // Each of the three broadcasts lacks one thing: the first has no contact_id, the second no
        // position, and the third only an invalid widget id of -1 under contactwidgetid.
        broadcast(widgetIntent(widgetId, "DELETE").putExtra("position", 0));
        broadcast(widgetIntent(widgetId, "DELETE").putExtra("contact_id", 7L));
        broadcast(new Intent(context, SeniorFavoriteWidgetProviderLarge.class)
                .putExtra("contactwidgetid", -1).putExtra("ACTION_MODE", "DELETE")
                .putExtra("position", 0).putExtra("contact_id", 7L));
        // Nothing at all is started, not even the dialog.
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void removePageDeletesOnlyThatWidgetsRows() {
        int widgetId = placeWidget();
        int other = placeWidget();
        addFavorite(widgetId, 0, 7, "Ann Lee", null);
        addFavorite(widgetId, 1, 8, "Bob Kim", null);
        addFavorite(other, 0, 9, "Cid Roe", null);
        // Photos for contact 8 of this widget and contact 9 of the other widget: only the first
        // must go.
        savePhoto(8);
        savePhoto(9);

        broadcast(widgetIntent(widgetId, "REMOVE_PAGE"));
        assertEquals(0, favoriteCount("widget_id=" + widgetId));
        assertEquals(1, favoriteCount("widget_id=" + other));
        assertNull(ContactPhotoUtil.getPhotoPath(8));
        assertNotNull(ContactPhotoUtil.getPhotoPath(9));
    }
}
