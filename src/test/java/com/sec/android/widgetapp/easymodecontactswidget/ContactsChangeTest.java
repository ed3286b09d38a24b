/*
 * Checks that edits and deletions in the contacts provider reach stored favourites. Two favourites
 * are set up, then one contact's structured name is changed through the resolver. Idling the main
 * looper delivers the change, after which the test expects refreshed names with the phone types
 * kept, a grid reload, and the new name in the slot. Deleting the other raw contact must then
 * remove its favourite row.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.junit.Test;

/** Job 11: a change in the contacts provider refreshes or drops the favourites. */
public class ContactsChangeTest extends WidgetTestSupport {

    @Test
    public void editedContactRefreshesAndDeletedContactDropsFavorite() {
        grantContacts();
        long ann = addContact("Ann", "Lee", "0101", Phone.TYPE_MOBILE);
        long bob = addContact("Bob", "Kim", "0102", Phone.TYPE_WORK);
        int widgetId = placeWidget();
        addFavorite(widgetId, 0, ann, "Ann Lee", null);
        addFavorite(widgetId, 1, bob, "Bob Kim", null);
        // Clears reloads caused by the setup so only the one triggered by the provider change is
        // checked.
        GridReloadRecorder.reloaded.clear();

        ContentValues name = new ContentValues();
        // data1 and data3 are the structured name's display name and family name columns, so both
        // naming forms can be rebuilt.
        name.put("data1", "Ann Park");
        name.put("data3", "Park");
        context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, name,
                "raw_contact_id = ? AND mimetype = ?",
                new String[] {String.valueOf(ann), StructuredName.CONTENT_ITEM_TYPE});
        // The change notification is handled on the main looper and takes effect only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();

        Cursor rows = favorites();
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals("Ann Park", rows.getString(rows.getColumnIndex("display_name_primary")));
        // The family-first form is rebuilt from the new family name, and each row keeps its phone
        // type label.
        assertEquals("Park, Ann", rows.getString(rows.getColumnIndex("display_name")));
        assertEquals("Mobile", rows.getString(rows.getColumnIndex("type")));
        rows.moveToNext();
        assertEquals("Work", rows.getString(rows.getColumnIndex("type")));
        rows.close();
        assertTrue(GridReloadRecorder.reloaded.contains(widgetId));
        assertEquals("Ann Park", nameAt(widgetId, 0).toString());

        // The raw contact id is taken to equal the contact id, as addContact provides; deleting it
        // must drop that favourite and leave the other.
        context.getContentResolver().delete(
                ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, bob), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        rows = favorites();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals(ann, rows.getLong(rows.getColumnIndex("contact_id")));
        rows.close();
    }
}
