/*
 * Refreshes every stored favorite entry from the contacts provider in the background. onPreExecute
 * gives the provider a fresh ContactData and raises the static suppressChanges flag.
 * doInBackground walks the favorites table row by row, and onPostExecute lowers the flag again on
 * the UI thread. For each row it checks that the raw contact still exists and drops the entry if
 * it does not. Otherwise it reads the phone label, display names and photo, stores the photo as a
 * file and writes the refreshed values back into the same row.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads contacts in the favorites widget.
 */
class ContactLoadTask extends AsyncTask<WidgetContextHolder, Void, Boolean> {

    /**
     * Provider whose context, contactData and contactProjection the task reads and writes; its
     * context is used for the permission check, resources and photo work.
     */
    final FavoriteWidgetProviderBase widgetProvider;

    ContactLoadTask(FavoriteWidgetProviderBase provider) {
        widgetProvider = provider;
    }

    /**
     * Runs on the UI thread before doInBackground; suppressChanges stays true until onPostExecute,
     * including after the early false returns.
     */
    protected void onPreExecute() {
        widgetProvider.contactData = new ContactData();
        FavoriteWidgetProviderBase.suppressChanges = true;
    }

    protected Boolean doInBackground(WidgetContextHolder... wch) {
            // The permission is checked against the provider's context, while the database and the
            // contacts queries below use the context of the first holder; any further holders
            // passed to execute are ignored.
            boolean hasPermission = PermissionUtil.hasPermission(widgetProvider.context, android.Manifest.permission.READ_CONTACTS);
            if (!hasPermission) return false;

            Context context = wch[0].context;
            Cursor cursor = null, contactCursor = null;
            FavoriteDbControl dbControl;
            try {
                // If the favorites database cannot be opened, the task ends with false before any
                // row is touched.
                dbControl = new FavoriteDbControl(context);
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }

            cursor = dbControl.queryAllFavorites();
            // A null or empty favorites cursor goes straight to the else branch at the end, which
            // only releases resources; the callback does not run in that case.
            if (cursor != null && cursor.moveToFirst()) {
            do {
                // One ContactData is reused for every row, and each field is overwritten per row.
                widgetProvider.contactData.rawContactId = cursor.getLong(cursor.getColumnIndex("raw_contact_id"));
                widgetProvider.contactData.contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
                widgetProvider.contactData.widgetId = cursor.getInt(cursor.getColumnIndex("widget_id"));
                widgetProvider.contactData.position = cursor.getInt(cursor.getColumnIndex("position"));
                widgetProvider.contactData.lookupUri = cursor.getString(cursor.getColumnIndex("lookup_uri"));
                widgetProvider.contactData.photo = null;
                ContentResolver cr = context.getContentResolver();
                // A raw contact id of -1 marks an entry with no contact. continue inside this
                // do-while still evaluates cursor.moveToNext(), so such rows are simply skipped,
                // and so are vanished ones below.
                if (widgetProvider.contactData.rawContactId != -1) {
                    long rawContactId = widgetProvider.contactData.rawContactId;
                    // Matches only a raw contact not flagged as deleted; for example, raw id 55
                    // gives the selection _id = '55' AND deleted = '0'. Only the row count is
                    // used.
                    contactCursor = cr.query(RawContacts.CONTENT_URI, FavoriteWidgetProviderBase.ID_PROJECTION,
                        RawContacts._ID + " = '" + rawContactId + "' AND " + RawContacts.DELETED + " = '0'",
                        null, null);
                    if (contactCursor == null || contactCursor.getCount() == 0) {
                        // The raw contact is gone, so drop its favorite entry
                        dbControl.deleteFavorite(FavoriteDbHelper.buildWidgetPositionWhere(
                            (int) widgetProvider.contactData.widgetId, (int) widgetProvider.contactData.position));
                        if (contactCursor != null) {
                            contactCursor.close();
                        }
                        continue;
                    }
                    if (contactCursor != null) {
                        contactCursor.close();
                    }
                } else {
                    continue;
                }
                Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, widgetProvider.contactData.contactId);
                // Reads all data rows of the contact, sorted by display_name_alt; the first row
                // supplies the names and the photo id used below.
                contactCursor = cr.query(Uri.withAppendedPath(contactUri, Contacts.Data.CONTENT_DIRECTORY),
                    widgetProvider.contactProjection, null, null,
                    "display_name_alt COLLATE LOCALIZED ASC");
                if (contactCursor != null && contactCursor.moveToFirst()) {
                    String label = null;
                    // Looks for the row marked super-primary and builds its label with
                    // Phone.getTypeLabel, taking data2 as the type and data3 as the custom label;
                    // the loop stops at the first such row.
                    do {
                        if (contactCursor.getInt(contactCursor.getColumnIndex("is_super_primary")) == 1) {
                            int type = contactCursor.getInt(contactCursor.getColumnIndexOrThrow("data2"));
                            String customLabel = contactCursor.getString(contactCursor.getColumnIndexOrThrow("data3"));
                            label = (String) Phone.getTypeLabel(
                                widgetProvider.context.getResources(), type, customLabel);
                            break;
                        }
                    } while (contactCursor.moveToNext());
                    // Without a super-primary row, the label comes from the first row, so any
                    // contact with at least one data row gets a label.
                    if (label == null) {
                        contactCursor.moveToFirst();
                        int type = contactCursor.getInt(contactCursor.getColumnIndexOrThrow("data2"));
                        String customLabel = contactCursor.getString(contactCursor.getColumnIndexOrThrow("data3"));
                        label = (String) Phone.getTypeLabel(
                            widgetProvider.context.getResources(), type, customLabel);
                    }
                    contactCursor.moveToFirst();
                    ContentValues entries = new ContentValues();
                    widgetProvider.contactData.displayName = contactCursor
                        .getString(contactCursor.getColumnIndex(Contacts.DISPLAY_NAME_PRIMARY));
                    widgetProvider.contactData.displayNameAlt = contactCursor
                        .getString(contactCursor.getColumnIndex(Contacts.DISPLAY_NAME_ALTERNATIVE));
                    // A positive PHOTO_FILE_ID means a full-size display photo exists; 0 skips
                    // straight to the thumbnail path.
                    long photoFileId = contactCursor.getLong(contactCursor.getColumnIndex(Contacts.PHOTO_FILE_ID));
                    Bitmap photoBitmap = null;
                    if (photoFileId > 0) {
                        Uri photoUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, photoFileId);
                        try {
                            // An IOException while opening or reading the display photo leaves
                            // photoBitmap null, so the fallbacks below still run.
                            AssetFileDescriptor fd = widgetProvider.context.getContentResolver().openAssetFileDescriptor(photoUri, "r");
                            if (fd != null) {
                                InputStream is = fd.createInputStream();
                                photoBitmap = BitmapFactory.decodeStream(is);
                                fd.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Photo sources are tried in order: the display photo, then the stream from
                    // openContactPhotoInputStream, then ContactPhotoUtil.getContactPhoto built
                    // from the contact id and display name. The first two go through maskPhoto.
                    if (photoBitmap != null) {
                        photoBitmap = ContactPhotoUtil.maskPhoto(widgetProvider.context, photoBitmap);
                    } else {
                        InputStream photoStream = Contacts.openContactPhotoInputStream(widgetProvider.context.getContentResolver(),
                            ContentUris.withAppendedId(Contacts.CONTENT_URI,
                                widgetProvider.contactData.contactId));
                        Bitmap contactPhoto = BitmapFactory.decodeStream(photoStream);
                        if (photoStream != null) {
                            try {
                                photoStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (contactPhoto != null) {
                            photoBitmap = ContactPhotoUtil.maskPhoto(widgetProvider.context, contactPhoto);
                        } else {
                            photoBitmap = ContactPhotoUtil.getContactPhoto(widgetProvider.context,
                                widgetProvider.contactData.contactId, widgetProvider.contactData.displayName);
                        }
                    }

                    // The PNG bytes go into the database row, and the bitmap is also saved as a
                    // file after deleteOldPhotos runs for this contact.
                    if (photoBitmap != null) {
                        byte[] photoData = ContactPhotoUtil.toPngBytes(widgetProvider.context, photoBitmap);
                        widgetProvider.contactData.photo = photoData;
                        ContactPhotoUtil.deleteOldPhotos(context, widgetProvider.contactData.contactId, true);
                        ContactPhotoUtil.savePhoto(photoBitmap, widgetProvider.contactData.contactId);
                    }

                    entries.put("contact_id", widgetProvider.contactData.contactId);
                    entries.put("raw_contact_id", widgetProvider.contactData.rawContactId);
                    // The columns cross over: display_name_primary takes DISPLAY_NAME_PRIMARY,
                    // while display_name takes DISPLAY_NAME_ALTERNATIVE.
                    entries.put("display_name_primary", widgetProvider.contactData.displayName);
                    entries.put("display_name", widgetProvider.contactData.displayNameAlt);
                    entries.put("type", label);
                    entries.put("position", widgetProvider.contactData.position);
                    entries.put("lookup_uri", widgetProvider.contactData.lookupUri);
                    // A null photo is written as SQL NULL, which clears any bytes stored earlier
                    // for the entry.
                    if (widgetProvider.contactData.photo != null) {
                        entries.put("photo", widgetProvider.contactData.photo);
                    } else {
                        entries.putNull("photo");
                    }
                    // Targets exactly the row just read; for example, raw contact 55 at position 2
                    // of widget 9 gives raw_contact_id=55 AND position=2 AND widget_id=9.
                    String whereClause = new StringBuilder()
                        .append("raw_contact_id").append("=").append(widgetProvider.contactData.rawContactId)
                        .append(" AND ").append("position").append("=").append(widgetProvider.contactData.position)
                        .append(" AND ").append("widget_id").append("=").append(widgetProvider.contactData.widgetId)
                        .toString();
                    dbControl.updateFavorite(entries, whereClause);

                    if (contactCursor != null)
                        contactCursor.close();
                    // Cleared so that no closed cursor stays referenced between rows.
                    contactCursor = null;

                } else if (contactCursor != null) {
                    contactCursor.close();
                    contactCursor = null;
                }
            } while (cursor.moveToNext());
            // The outer cursor and the database are closed only after every row is done, and the
            // callback then runs here on the background thread, not on the UI thread.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (dbControl != null) {
                dbControl.closeDatabase();
                dbControl = null;
            }
            if (wch[0].callback != null) {
                wch[0].callback.run();
            }
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                if (dbControl != null) {
                    dbControl.closeDatabase();
                }
            }
        // Every path returns false, and onPostExecute does not act on the result.
        return false;
    }

    // This is in the UI thread, so we can mess with the UI
    protected void clearLoadingFlag(Boolean result) {
        // Ends the suppression window opened in onPreExecute, whatever the outcome.
        FavoriteWidgetProviderBase.suppressChanges = false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        clearLoadingFlag(result);
    }
}
