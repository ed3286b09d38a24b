/*
 * Writes older favourites databases straight into senior_favorite.db, then opens them through
 * FavoriteDbControl, which must bring them to version 22. openAndCheck holds the shared checks.
 * The seeded row must keep display_name, type, position and widget_id, and must gain a lookup_uri
 * column with null in it. The legacy widgetID table must be gone afterwards. Separate tests cover
 * a fresh database, filling raw_contact_id from the contacts provider when upgrading from 18, the
 * -1 used when no raw contact exists, and starts at 20 and 21.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;

import org.junit.Test;

import java.io.File;

/** Job 14: the favourites database is created at version 22 and older files are upgraded. */
public class DatabaseUpgradeTest extends WidgetTestSupport {
    /**
     * Column list used for the version 18 file; the later versions append raw_contact_id to it.
     * SQLite accepts the type names as written.
     */
    private static final String VERSION_18_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " contact_id INTERGER, display_name TEXT, photo BLOB, type TEXT, data_id LONG,"
            + " position INTERGER, widget_id INTERGER, display_name_primary TEXT";

    /** Writes a favourites file of an older version with one row for the contact. */
    private void oldFile(int version, String columns, boolean legacyTable, long contactId) {
        File path = context.getDatabasePath("senior_favorite.db");
        // A fresh test app may not have its databases directory yet, so it is created before the
        // file is opened.
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("CREATE TABLE favorite (" + columns + ")");
        // Only some starting versions carry the widgetID table; after opening, openAndCheck
        // requires it to be absent either way.
        if (legacyTable) {
            db.execSQL("CREATE TABLE widgetID (_id INTEGER PRIMARY KEY, widget_id INTEGER)");
        }
        // The row has no raw_contact_id or lookup_uri value, so the upgrade alone decides those
        // columns.
        db.execSQL("INSERT INTO favorite (contact_id, display_name, type, position, widget_id)"
                + " VALUES (?, 'Lee, Ann', 'Mobile', 2, 5)", new Object[] {contactId});
        // The stored version is what FavoriteDbControl compares with 22 to decide which upgrade
        // steps to run.
        db.setVersion(version);
        db.close();
    }

    /** Opens the file as the widget does and checks the row kept its values. */
    private Cursor openAndCheck() {
        // Constructing the control and querying is what opens the file and runs the upgrade.
        FavoriteDbControl control = new FavoriteDbControl(context);
        Cursor row = control.queryAllFavorites();
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("Lee, Ann", row.getString(row.getColumnIndex("display_name")));
        assertEquals("Mobile", row.getString(row.getColumnIndex("type")));
        assertEquals(2, row.getInt(row.getColumnIndex("position")));
        assertEquals(5, row.getInt(row.getColumnIndex("widget_id")));
        // After the upgrade the lookup_uri column must exist, and the old row must hold null in
        // it.
        assertNull(row.getString(row.getColumnIndex("lookup_uri")));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath("senior_favorite.db").getPath(), null, 0);
        assertEquals(22, db.getVersion());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "sqlite_master", "name = 'widgetID'"));
        db.close();
        return row;
    }

    @Test
    public void newDatabaseIsVersion22() {
        // Creating and closing the control is enough to write a new file at version 22.
        new FavoriteDbControl(context).closeDatabase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath("senior_favorite.db").getPath(), null, 0);
        assertEquals(22, db.getVersion());
        db.close();
    }

    @Test
    public void version18GetsRawContactIdsAndNewColumns() {
        // A raw contact of contact 9 whose own id differs from the contact id.
        ContentValues raw = new ContentValues();
        raw.put("contact_id", 9);
        // The provider assigns the raw contact's own id, which differs from contact id 9; the
        // upgrade must store that raw id.
        long rawContactId = ContentUris.parseId(context.getContentResolver()
                .insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        oldFile(18, VERSION_18_COLUMNS, true, 9);
        Cursor row = openAndCheck();
        assertEquals(rawContactId, row.getLong(row.getColumnIndex("raw_contact_id")));
        assertEquals(9, row.getLong(row.getColumnIndex("contact_id")));
    }

    @Test
    public void version18RowWithoutRawContactGetsMinusOne() {
        // Contact 42 has no raw contact in the provider, so the upgrade stores -1.
        oldFile(18, VERSION_18_COLUMNS, true, 42);
        Cursor row = openAndCheck();
        assertEquals(-1, row.getLong(row.getColumnIndex("raw_contact_id")));
    }

    @Test
    public void version20DropsLegacyTableAndVersion21GainsLookupUri() {
        oldFile(20, VERSION_18_COLUMNS + ", raw_contact_id INTEGER", true, 7);
        openAndCheck();
        // The version 20 file is removed so the version 21 file is created fresh without the
        // legacy table.
        context.getDatabasePath("senior_favorite.db").delete();
        oldFile(21, VERSION_18_COLUMNS + ", raw_contact_id INTEGER", false, 7);
        Cursor row = openAndCheck();
        assertEquals(7, row.getLong(row.getColumnIndex("contact_id")));
    }
}
