/*
 * Stand-in for the phone's SMS/MMS thread-id provider (authority mms-sms), which the Robolectric
 * host lacks; tests register it as the host would. It serves only what
 * Telephony.Threads.getOrCreateThreadId asks: threadID?recipient=...&recipient=... gives one
 * thread id per distinct set of recipients, made on first use and the same again for that set.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.TreeSet;

public class MmsSmsStubProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " recipients TEXT UNIQUE NOT NULL)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (!"threadID".equals(uri.getLastPathSegment())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String recipients = TextUtils.join(" ", new TreeSet<>(uri.getQueryParameters("recipient")));
        ContentValues values = new ContentValues();
        values.put("recipients", recipients);
        db.insertWithOnConflict("threads", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return db.query("threads", new String[] {"_id"}, "recipients = ?",
                new String[] {recipients}, null, null, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
