/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which the
 * Robolectric host lacks; tests register it as the host would. Backed by an in-memory SQLite
 * database, it keeps raw contacts and their data rows and computes every answer from what was
 * inserted, with only what this project asks of it:
 *   raw_contacts (with deleted; a raw contact inserted without contact_id is its own contact),
 *   data, the data rows of one contact under contacts/<id>/data (names from its name row, photo_id
 *   from its photo row) and the contact's photo under contacts/<id>/photo.
 * Deleting a raw contact marks it deleted, as the provider does for a caller that is not a sync
 * adapter. Every insert, update and delete notifies observers of Contacts.CONTENT_URI.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

public class ContactsStubProvider extends ContentProvider {
    private static final int RAW_CONTACTS = 1;
    private static final int RAW_CONTACT = 2;
    private static final int DATA = 3;
    private static final int DATA_ROW = 4;
    private static final int CONTACT_DATA = 5;
    private static final int CONTACT_PHOTO = 6;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts/#", RAW_CONTACT);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ROW);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/data", CONTACT_DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " contact_id INTEGER, account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB,"
                + " is_super_primary INTEGER NOT NULL DEFAULT 0)");
        // One row per data row of a raw contact that is not deleted, with the contact's names
        // (display_name_alt is "family, given" when both are known) and photo row.
        db.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, r.contact_id AS contact_id,"
                + " d.data1 AS data1, d.data2 AS data2, d.data3 AS data3, n.data1 AS display_name,"
                + " COALESCE(n.data3 || ', ' || n.data2, n.data1) AS display_name_alt,"
                + " d.is_super_primary AS is_super_primary, d.mimetype AS mimetype,"
                + " r.account_type AS account_type, d.raw_contact_id AS raw_contact_id,"
                + " p._id AS photo_id, NULL AS photo_file_id, d.data15 AS data15"
                + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                + " LEFT JOIN data n ON n.raw_contact_id = r._id AND n.mimetype = '"
                + StructuredName.CONTENT_ITEM_TYPE + "'"
                + " LEFT JOIN data p ON p.raw_contact_id = r._id AND p.mimetype = '"
                + Photo.CONTENT_ITEM_TYPE + "'"
                + " WHERE r.deleted = 0");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                table = "raw_contacts";
                break;
            case DATA:
                table = "data";
                break;
            case CONTACT_DATA:
                table = "view_data";
                selection = DatabaseUtils.concatenateWhere("contact_id = ?", selection);
                selectionArgs = withId(uri.getPathSegments().get(1), selectionArgs);
                break;
            case CONTACT_PHOTO:
                table = "view_data";
                selection = "contact_id = ? AND mimetype = ?";
                selectionArgs = new String[] {uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE};
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                id = db.insert("raw_contacts", null, values);
                if (!values.containsKey("contact_id")) {
                    db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?",
                            new Object[] {id});
                }
                break;
            case DATA:
                id = db.insert("data", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        notifyContactsChanged();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(table(uri), values, rowSelection(uri, selection),
                rowArgs(uri, selectionArgs));
        notifyContactsChanged();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        if (table(uri).equals("raw_contacts")) {
            ContentValues deleted = new ContentValues();
            deleted.put("deleted", 1);
            count = db.update("raw_contacts", deleted, rowSelection(uri, selection),
                    rowArgs(uri, selectionArgs));
        } else {
            count = db.delete("data", rowSelection(uri, selection), rowArgs(uri, selectionArgs));
        }
        notifyContactsChanged();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
            case RAW_CONTACT:
                return "raw_contacts";
            case DATA:
            case DATA_ROW:
                return "data";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** A URI that names one row adds that row's id to the selection. */
    private static boolean namesRow(Uri uri) {
        int match = MATCHER.match(uri);
        return match == RAW_CONTACT || match == DATA_ROW;
    }

    private static String rowSelection(Uri uri, String selection) {
        return namesRow(uri) ? DatabaseUtils.concatenateWhere("_id = ?", selection) : selection;
    }

    private static String[] rowArgs(Uri uri, String[] selectionArgs) {
        return namesRow(uri) ? withId(uri.getLastPathSegment(), selectionArgs) : selectionArgs;
    }

    /** The id for the "_id = ?" or "contact_id = ?" put before the caller's selection. */
    private static String[] withId(String id, String[] selectionArgs) {
        return selectionArgs == null ? new String[] {id}
                : DatabaseUtils.appendSelectionArgs(new String[] {id}, selectionArgs);
    }

    private void notifyContactsChanged() {
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }
}
