/*
 * Wraps the favorites table of FavoriteDbHelper's database with insert, update, delete and query
 * calls, logging the position, widget and contact values each write carries. The constructor opens
 * a writable database at once, so an instance holds it open until closeDatabase is called;
 * RemoveContactClickListener creates one, uses it and closes it. Where clauses arrive as finished
 * strings, such as those from FavoriteDbHelper.buildWidgetPositionWhere, and no selection
 * arguments are bound.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.secutil.Log;

public class FavoriteDbControl {
    private SQLiteDatabase database;
    private FavoriteDbHelper dbHelper;

    public FavoriteDbControl(Context context) {
        Log.secD("SeniorFavoriteDBControl", "Initialization context:" + context);
        dbHelper = new FavoriteDbHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Returns the number of rows changed; the log lists only the three keys present in
     * contentValues, and other columns are written without being logged.
     */
    public int updateFavorite(ContentValues contentValues, String whereClause) {
        StringBuilder stringBuilder = new StringBuilder(80);
        stringBuilder.append("update :");
        if (contentValues.containsKey("position")) {
            stringBuilder.append(" pos:" + contentValues.get("position"));
        }
        if (contentValues.containsKey("widget_id")) {
            stringBuilder.append(" widget_id:" + contentValues.get("widget_id"));
        }
        if (contentValues.containsKey("contact_id")) {
            stringBuilder.append(" id:" + contentValues.get("contact_id"));
        }
        stringBuilder.append("\nwhere : " + whereClause);
        Log.secD("SeniorFavoriteDBControl", stringBuilder.toString());
        return database.update(FavoriteDbHelper.getTableName(), contentValues, whereClause, null);
    }

    /**
     * Returns the count of deleted rows, which is zero when nothing matches the clause.
     */
    public int deleteFavorite(String whereClause) {
        Log.secD("SeniorFavoriteDBControl", "delete : " + whereClause);
        return database.delete(FavoriteDbHelper.getTableName(), whereClause, null);
    }

    /**
     * Returns the new row's id from SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public long insertFavorite(ContentValues contentValues) {
        StringBuilder stringBuilder = new StringBuilder(36);
        stringBuilder.append("insert :");
        if (contentValues.containsKey("position")) {
            stringBuilder.append(" pos:" + contentValues.get("position"));
        }
        if (contentValues.containsKey("widget_id")) {
            stringBuilder.append(" widget_id:" + contentValues.get("widget_id"));
        }
        if (contentValues.containsKey("contact_id")) {
            stringBuilder.append(" id:" + contentValues.get("contact_id"));
        }
        Log.secD("SeniorFavoriteDBControl", stringBuilder.toString());
        return database.insert(FavoriteDbHelper.getTableName(), null, contentValues);
    }

    /**
     * Returns null once the database is closed, so callers must check before reading; otherwise
     * rows come back by ascending autoincrement _id, which is insertion order.
     */
    public Cursor queryAllFavorites() {
        Cursor cursor = null;
        if (database.isOpen()) {
            String[] columns = new String[]{"_id", "raw_contact_id", "contact_id", "display_name_primary", "photo", "type", "data_id", "position", "widget_id", "display_name", "lookup_uri"};
            cursor = database.query(FavoriteDbHelper.getTableName(), columns, "", null, null,
                    null, "_id ASC");
        }
        return cursor;
    }

    /**
     * Reads only the columns needed to show a contact; ascending _id puts the earliest-inserted
     * match first.
     */
    public Cursor queryFavoriteContacts(String whereClause) {
        String[] columns = new String[]{"contact_id", "display_name_primary", "photo", "display_name", "lookup_uri"};
        return database.query(FavoriteDbHelper.getTableName(), columns, whereClause, null, null, null,
                "_id ASC");
    }

    /**
     * Closing the helper closes the database this instance opened, so the instance must not be
     * used afterwards.
     */
    public void closeDatabase() {
        dbHelper.close();
    }

    public boolean isDatabaseOpen() {
        return database.isOpen();
    }
}
