/*
 * Creates and migrates the favorites database "senior_favorite.db" at schema version 22, whose
 * rows carry a widget id and slot position alongside contact data. onCreate builds the current
 * table in one step, while onUpgrade chains older schemas forward: a rebuild with raw_contact_id
 * backfill below 19, dropping the legacy table at 20, and adding lookup_uri below 22. The static
 * name and where-clause helpers are shared with FavoriteDbControl so both refer to the same table
 * and columns.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.provider.ContactsContract;
import android.util.secutil.Log;

public class FavoriteDbHelper extends SQLiteOpenHelper {
    private Context context;

    /**
     * The context is kept for upgradeToVersion20, which needs its ContentResolver to look up raw
     * contacts.
     */
    public FavoriteDbHelper(Context context) {
        super(context, "senior_favorite.db", null, 22);
        this.context = context;
        Log.secD("SeniorFavoriteDBHelper", "Initialization context:" + context);
    }

    private void upgradeToVersion20(SQLiteDatabase database) {
        Log.secD("SeniorFavoriteDBHelper", "upgradeToVersion20 db:" + database);
        database.execSQL("ALTER TABLE " + getTableName() + " RENAME TO temp_table");
        database.execSQL("CREATE TABLE IF NOT EXISTS " + getTableName() + "( " + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "contact_id" + " INTERGER, " + "display_name"
                + " TEXT, " + "photo" + " BLOB, " + "type" + " TEXT, " + "data_id" + " LONG, "
                + "position" + " INTERGER, " + "widget_id" + " INTERGER," + "display_name_primary"
                + " TEXT) ");
        // SELECT * copies columns by position, so temp_table must have exactly these nine columns
        // in this order.
        database.execSQL("INSERT INTO " + getTableName() + " SELECT * FROM temp_table");
        database.execSQL("DROP TABLE temp_table");
        // Added last, so upgraded tables hold raw_contact_id at the end while onCreate puts it
        // second; FavoriteDbControl names its columns, so the order does not affect its reads.
        database.execSQL("ALTER TABLE " + getTableName() + " ADD raw_contact_id  INTEGER");
        SQLiteStatement sqLiteStatement = database.compileStatement("UPDATE " + getTableName() + " SET " + "raw_contact_id" + " = ? WHERE "
                + "contact_id" + " = ?");

        // Without a context the provider cannot be queried, so the new column stays NULL for every
        // existing row.
        if (context == null) {
            Log.secE("SeniorFavoriteDBHelper", "upgradeToVersion20 mContext is null !!");
            sqLiteStatement.close();
            return;
        }

        long rawContactId;
        StringBuilder builder = new StringBuilder();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = database.query(getTableName(), new String[]{"contact_id"}, null, null, null, null, null);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String whereClause;
                    long id = cursor.getLong(0);
                    builder.setLength(0);
                    builder.append("contact_id");
                    builder.append(" == '");
                    builder.append(id);
                    builder.append('\'');
                    whereClause = builder.toString();

                    // Takes the first raw contact the provider returns for this contact id; for id
                    // 42 the selection reads contact_id == '42'.
                    Cursor rawContactsCursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"}, whereClause, null, null);
                    if (rawContactsCursor != null && rawContactsCursor.moveToFirst()) {
                        rawContactId = rawContactsCursor.getLong(rawContactsCursor.getColumnIndex("_id"));
                    } else {
                        // -1 marks a contact with no raw contact found, matching ContactInfo's
                        // unset rawContactId.
                        rawContactId = -1;
                    }

                    if (rawContactsCursor != null) {
                        rawContactsCursor.close();
                    }

                    sqLiteStatement.bindLong(1, rawContactId);
                    sqLiteStatement.bindLong(2, id);
                    sqLiteStatement.execute();
                }
            } finally {
                cursor.close();
            }
        }
        sqLiteStatement.close();
    }

    /**
     * An IllegalStateException is printed and swallowed; because setTransactionSuccessful was not
     * reached, endTransaction in finally rolls the column addition back.
     */
    private void upgradeToVersion22(SQLiteDatabase database) {
        Log.secD("SeniorFavoriteDBHelper", "upgradeToVersion22 db:" + database);
        try {
            database.beginTransaction();
            database.execSQL("ALTER TABLE favorite ADD COLUMN lookup_uri TEXT");
            database.setTransactionSuccessful();
            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        } finally {
            database.endTransaction();
        }
    }

    public static String getLegacyTableName() {
        return "widgetID";
    }

    public static String getTableName() {
        return "favorite";
    }

    /**
     * Builds a selection for one widget slot, e.g. widgetId 5 and position 2 give widget_id = '5'
     * AND position = '2'.
     */
    public static String buildWidgetPositionWhere(int widgetId, int position) {
        return "widget_id = '" + widgetId + "' AND position = '" + position + "'";
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.secD("SeniorFavoriteDBHelper", "onCreate");
        database.execSQL("CREATE TABLE IF NOT EXISTS " + getTableName() + "( " + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "raw_contact_id" + " INTEGER, "
                + "contact_id" + " INTERGER, " + "display_name" + " TEXT, " + "photo" + " BLOB, "
                + "type" + " TEXT, " + "data_id" + " LONG, " + "position" + " INTERGER, "
                + "widget_id" + " INTERGER, " + "display_name_primary" + " TEXT, "
                + "lookup_uri" + " TEXT) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.secD("SeniorFavoriteDBHelper", "onUpgrade [" + oldVersion + "->" + newVersion + "] \ndb:" + database);
        // Steps run in sequence on one call: an old version of 18 gets the rebuild, is then
        // treated as 20 and has the legacy widgetID table dropped, then gets lookup_uri. Versions
        // 19 and 21 match neither of the first two checks and only get lookup_uri.
        if (oldVersion < 19) {
            upgradeToVersion20(database);
            oldVersion = 20;
        }

        if (oldVersion == 20) {
            database.execSQL("DROP TABLE IF EXISTS " + getLegacyTableName());
        }

        if (oldVersion < 22) {
            upgradeToVersion22(database);
        }
    }
}
