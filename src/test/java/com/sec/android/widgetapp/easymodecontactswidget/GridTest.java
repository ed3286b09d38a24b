/*
 * Reads what each grid slot shows and what tapping it sends, using the factory, slot, nameAt and
 * fillIn helpers from WidgetTestSupport. Favourites are planted with addFavorite and then changed
 * through FavoriteDbControl, or through ContactPhotoUtil for photos. System settings switch the
 * name order and the text colour. The photo test shows the order of sources: a saved photo file
 * first, then the stored blob, then a default image. In edit mode a filled slot offers delete, and
 * an empty one is locked with no fill-in intent. Asking for the loading view also sends an
 * EDITCHECK broadcast.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.List;

/** Job 2: what each slot of the grid shows and sends. */
public class GridTest extends WidgetTestSupport {

    /**
     * An 8x8 bitmap of one colour, so the centre pixel shows which image a slot used.
     */
    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static int photoCentre(View slot) {
        ImageView photo = slot.findViewById(R.id.grid_contact_photo);
        Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // Sampling the centre avoids edge pixels that scaling or a frame might change.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void setPhotoBlob(long contactId, Bitmap photo) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The blob is stored as PNG at quality 100; PNG is lossless, so the colour survives the
        // round trip.
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues values = new ContentValues();
        values.put("photo", png.toByteArray());
        FavoriteDbControl db = new FavoriteDbControl(context);
        // Writes only the photo column, on every row for that contact, and closes the database
        // afterwards.
        db.updateFavorite(values, "contact_id=" + contactId);
        db.closeDatabase();
    }

    @Test
    public void slotShowsNameInDisplayOrder() {
        int widgetId = placeWidget();
        // Added with no name; the names are then written straight into position 0, while position
        // 1 stays nameless.
        addFavorite(widgetId, 0, 7, null, null);
        ContentValues names = new ContentValues();
        names.put("display_name_primary", "Ann Lee");
        names.put("display_name", "Lee, Ann");
        FavoriteDbControl db = new FavoriteDbControl(context);
        db.updateFavorite(names, "position=0");
        db.closeDatabase();
        addFavorite(widgetId, 1, 8, null, null);

        assertEquals("Ann Lee", nameAt(widgetId, 0).toString());
        // A slot with no name falls back to the no_name string.
        assertEquals(context.getString(R.string.no_name), nameAt(widgetId, 1).toString());
        // Setting DISPLAY_ORDER to 2 switches the slot to the family-first display_name.
        Settings.System.putInt(context.getContentResolver(), "android.contacts.DISPLAY_ORDER", 2);
        assertEquals("Lee, Ann", nameAt(widgetId, 0).toString());
    }

    @Test
    public void photoComesFromFileThenBlobThenDefault() {
        int widgetId = placeWidget();
        addFavorite(widgetId, 0, 7, "Ann Lee", null);
        // With no file and no blob the slot shows the default image, whose centre pixel has this
        // value.
        assertEquals(0xff3f6fb5, photoCentre(slot(widgetId, 0)));
        setPhotoBlob(7, solid(Color.GREEN));
        assertEquals(Color.GREEN, photoCentre(slot(widgetId, 0)));
        // A saved photo file takes precedence over the blob stored earlier.
        ContactPhotoUtil.savePhoto(solid(Color.RED), 7);
        assertEquals(Color.RED, photoCentre(slot(widgetId, 0)));
    }

    @Test
    public void darkFontSettingPicksTextColour() {
        int widgetId = placeWidget();
        addFavorite(widgetId, 0, 7, "Ann Lee", null);
        TextView name = slot(widgetId, 0).findViewById(R.id.contact_display_name);
        assertEquals(context.getColor(R.color.white), name.getCurrentTextColor());
        // need_dark_font set to 1 switches the name to the dark text colour; the slot is rebuilt
        // to read it.
        Settings.System.putInt(context.getContentResolver(), "need_dark_font", 1);
        name = slot(widgetId, 0).findViewById(R.id.contact_display_name);
        assertEquals(context.getColor(R.color.black_text), name.getCurrentTextColor());
    }

    @Test
    public void editModeOffersDeleteAndLocksEmptySlots() {
        int widgetId = placeWidget();
        addFavorite(widgetId, 0, 7, "Ann Lee", null);
        // Outside edit mode a filled slot sends ITEM_VIEW and an empty one sends ITEM_ADD.
        assertEquals("ITEM_VIEW", fillIn(widgetId, 0).getStringExtra("ACTION_MODE"));
        assertEquals("ITEM_ADD", fillIn(widgetId, 1).getStringExtra("ACTION_MODE"));

        SettingManager.setEditFlag(context, widgetId, true);
        // With the edit flag on, the filled slot uses the delete layout and its fill-in carries
        // DELETE with the contact id.
        assertEquals(R.layout.grid_widget_row_delete, factory(widgetId).getViewAt(0).getLayoutId());
        Intent delete = fillIn(widgetId, 0);
        assertEquals("DELETE", delete.getStringExtra("ACTION_MODE"));
        assertEquals(7, delete.getLongExtra("contact_id", -1));
        assertEquals(View.VISIBLE, slot(widgetId, 0).findViewById(R.id.delete_button).getVisibility());
        // An empty slot in edit mode gets the untouchable layout and no fill-in intent at all.
        assertEquals(R.layout.grid_widget_row_untouchable, factory(widgetId).getViewAt(1).getLayoutId());
        assertNull(fillIn(widgetId, 1));
    }

    @Test
    public void loadingViewAsksForEditCheck() {
        int widgetId = placeWidget();
        // The factory gives no loading view, but asking for one sends the edit-check broadcast,
        // taken here as the last broadcast sent.
        assertNull(factory(widgetId).getLoadingView());
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        Intent check = sent.get(sent.size() - 1);
        assertEquals("android.action.favoritecontacts.EDITMODEINTENT_LARGE", check.getAction());
        assertEquals("EDITCHECK", check.getStringExtra("ACTION_MODE"));
        assertEquals(widgetId, check.getIntExtra("appWidgetId", -1));
    }
}
