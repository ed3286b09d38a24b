/*
 * Adds one contact to a widget slot. onCreate reads the widget id, slot position and addMode from
 * the launch intent and, unless a launch already happened, starts either the contacts picker (mode
 * 0) or the new-contact editor (mode 1); any other mode finishes at once. The chosen contact
 * returns through onActivityResult, which calls addContactToWidget to read the name, phone type
 * and photo, store a row through FavoriteDbControl, and tell the widget its grid data changed.
 * isIntentFired survives recreation through the saved Bundle so that a second picker isn't
 * launched, and the mode-change receiver registered in onCreate is removed in onDestroy.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.DisplayPhoto;
import android.util.secutil.Log;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.sec.android.app.CscFeature;

import java.io.IOException;
import java.io.InputStream;

public class SeniorAddDialogActivity extends Activity {
    /**
     * Target widget, taken from EXTRA_APPWIDGET_ID, or INVALID_APPWIDGET_ID when that extra is
     * absent; it is re-read from getIntent() on each onCreate, so it needs no saved state.
     */
    private int appWidgetId;
    /**
     * Created anew on each addContactToWidget call and closed at the end of that call.
     */
    private FavoriteDbControl widgetDataUpdater;
    /**
     * True from the moment a picker or editor is launched until its result arrives; it is saved
     * and restored across recreation so that onCreate launches only once.
     */
    private boolean isIntentFired = false;
    public  String editorActivityName = "com.android.contacts.activities.ContactEditorActivity";
    /**
     * Widget slot for the new contact, -1 when the launch intent has no position extra; stored in
     * the favorite row.
     */
    private int position;
    /**
     * 0 launches the contacts picker, 1 the insert editor, and anything else finishes; it is reset
     * to -1 once handled.
     */
    private int addMode = -1;
    private final String addModeKey = "addMode";
    /**
     * Registered in onCreate after the launch step, unregistered and nulled in onDestroy.
     */
    private BroadcastReceiver receiver;
    /**
     * This is not the URI queried in addContactToWidget, which declares its own local variable of
     * the same name.
     */
    Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
    /**
     * CONTACT_ID is listed twice, at positions 1 and 2; every read below looks columns up by name,
     * so this class does not rely on these positions.
     */
    final String[] contactQueryColumns = {
            ContactsContract.CommonDataKinds.Phone._ID,              // 0
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,       // 1 for contactId of a contact
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,       // 2 for contactId of a contact
            ContactsContract.CommonDataKinds.Phone.NUMBER,           // 3 for number
            ContactsContract.CommonDataKinds.Phone.TYPE,             // 4 for type
            ContactsContract.CommonDataKinds.Phone.LABEL,            // 5 for label
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,     // 6 for displayName
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE,// 7 for dispalyName
                                                                            //   Alternative
            ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY, // 8 for is_super_primary
            ContactsContract.CommonDataKinds.Phone.MIMETYPE,         // 9 for mimetype
            ContactsContract.RawContacts.ACCOUNT_TYPE,               // 10 for account_type
            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,   // 11 for raw_contact_id
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,         // 12 for photo_id
            ContactsContract.CommonDataKinds.Phone.PHOTO_FILE_ID,    // 13 for photo_file_id
    };
    public static final String[] contactIdColumns = new String[] {
        ContactsContract.Data._ID,              // 0
        ContactsContract.Data.CONTACT_ID,       // 1
        ContactsContract.Data.MIMETYPE,         // 2
        Phone.IS_SUPER_PRIMARY,         // 3
    };

    /**
     * Builds a favorite row from the contact at data: it queries all the contact's data rows,
     * picks a phone type label, loads and masks a photo, then inserts the row for widgetId and
     * position. It returns without inserting when the query gives no cursor or no rows.
     */
    protected void addContactToWidget(Uri data, int widgetId, int position, long dataId) {
        Bitmap largePhoto = null;
        widgetDataUpdater = new FavoriteDbControl(this);

        ContactInfo contactInfo = new ContactInfo();
        // parseId takes the trailing numeric path segment, so .../contacts/42 gives 42; the full
        // URI string is kept separately as lookupUri.
        contactInfo.contactId = ContentUris.parseId(data);
        contactInfo.lookupUri = data.toString();

        // The contact's data directory lists all of its data rows, whatever their MIME type.
        Uri contactUri = Uri.withAppendedPath(
            ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactInfo.contactId),
            ContactsContract.Contacts.Data.CONTENT_DIRECTORY);

        Cursor contactCursor = getContentResolver().query(contactUri, contactQueryColumns,
            null, null, null);

        // Nothing is inserted for a missing or empty cursor; a non-null empty cursor is closed
        // before returning.
        if (contactCursor == null || contactCursor.getCount() <= 0) {
            if (contactCursor != null)
                contactCursor.close();
            return;
        }

        String typeLabel = null;
        // Scans for the first row with IS_SUPER_PRIMARY set to 1 and labels it through
        // Phone.getTypeLabel; for rows flagged 0 and then 1, the loop stops on the second row.
        if(contactCursor.moveToFirst()) {
            while (true) {
                int isSuperPrimary = contactCursor.getInt(
                        contactCursor.getColumnIndex(Phone.IS_SUPER_PRIMARY));//check super primary
                if (isSuperPrimary == 1) {
                    int phoneType = contactCursor.getInt(
                            contactCursor.getColumnIndexOrThrow(Phone.TYPE));
                    String phoneLabel = contactCursor.getString(
                            contactCursor.getColumnIndexOrThrow(Phone.LABEL));
                    typeLabel = (String) Phone.getTypeLabel(
                              getResources(), phoneType, phoneLabel);
                    break;
                } else if (contactCursor.moveToNext() != true) {
                    typeLabel = null;
                break;
                }
            }
            // Without a super-primary row, the TYPE and LABEL of the first row are used.
            if (typeLabel == null) {
                contactCursor.moveToFirst();
                int phoneType = contactCursor.getInt(
                        contactCursor.getColumnIndexOrThrow(Phone.TYPE));
                String phoneLabel = contactCursor.getString(
                        contactCursor.getColumnIndexOrThrow(Phone.LABEL));
                typeLabel = (String) Phone.getTypeLabel(
                              getResources(), phoneType, phoneLabel);
            }
            // Rewinds so that the name, photo file id and raw contact id below come from the first
            // row, whichever row supplied the label.
            contactCursor.moveToFirst();
        }
        contactInfo.type = typeLabel;

        ContentValues values = new ContentValues();
        contactInfo.displayName = contactCursor.getString(
            contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        contactInfo.displayNameAlt = contactCursor.getString(
            contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE));
        long photoFileId = contactCursor.getLong(
            contactCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_FILE_ID));
        // Only a positive PHOTO_FILE_ID is looked up, as an id under DisplayPhoto.CONTENT_URI
        // opened read-only.
        if (photoFileId > 0) {
            Uri largeUri = ContentUris.withAppendedId(DisplayPhoto.CONTENT_URI, photoFileId);
            try {
                AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(largeUri, "r");
                if (fd != null) {
                    largePhoto = BitmapFactory.decodeStream(fd.createInputStream());
                    fd.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (largePhoto != null) {
            largePhoto = ContactPhotoUtil.maskPhoto(this, largePhoto);
        } else {
            // Falls back to the contact's photo stream; decodeStream returns null for a null
            // stream, and the null check here guards only the close.
            final InputStream photoStream = Contacts.openContactPhotoInputStream(getContentResolver(), ContentUris.withAppendedId(Contacts.CONTENT_URI, contactInfo.contactId));
            largePhoto = BitmapFactory.decodeStream(photoStream);
            if (photoStream != null) {
                try {
                    photoStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (largePhoto != null) {
                  largePhoto = ContactPhotoUtil.maskPhoto(this, largePhoto);
            } else {
                  // With no stored photo, ContactPhotoUtil.getContactPhoto is asked for one based
                  // on the contact id and display name.
                  largePhoto = ContactPhotoUtil.getContactPhoto(this, contactInfo.contactId, contactInfo.displayName);
            }
        }
        // The encoded photo, the old-photo cleanup and the saved file are all keyed by contactId.
        if (largePhoto != null) {
            // If largePhoto is still null, contactInfo.photo is not assigned here, and no photo
            // file is deleted or written.
            contactInfo.photo = ContactPhotoUtil.toPngBytes(this, largePhoto);
            ContactPhotoUtil.deleteOldPhotos(getBaseContext(), contactInfo.contactId, true);
            ContactPhotoUtil.savePhoto(largePhoto, contactInfo.contactId);
        }
        contactInfo.rawContactId =
            contactCursor.getLong(contactCursor.getColumnIndex(Phone.RAW_CONTACT_ID));
        // Keys of the favorite row: display_name_primary receives DISPLAY_NAME and display_name
        // receives DISPLAY_NAME_ALTERNATIVE; data_id is -1 when the result had no phone_data_id
        // extra.
        values.put("contact_id", contactInfo.contactId);
        values.put("raw_contact_id", contactInfo.rawContactId);
        values.put("display_name_primary", contactInfo.displayName);
        values.put("display_name", contactInfo.displayNameAlt);
        values.put("type", contactInfo.type);
        values.put("data_id", dataId);
        values.put("position", position);
        values.put("widget_id", widgetId);
        values.put("photo", contactInfo.photo);
        values.put("lookup_uri", contactInfo.lookupUri);

        widgetDataUpdater.insertFavorite(values);

        // The cursor stays open until here because the name, photo file id and raw contact id were
        // all read from it.
        contactCursor.close();
        if (widgetDataUpdater != null) {
            widgetDataUpdater.closeDatabase();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.secD("SeniorAddDialogActivity", "requestCode:" + requestCode + " resultCode:"
                + resultCode + " data:" + data);
        // Cleared because the launched activity has returned, so no launch is pending any more.
        isIntentFired = false;
        if (resultCode != Activity.RESULT_OK) {
            finish();
        } else {
            final Uri resultData = data.getData();
            if (null != resultData) {
                long dataId = data.getLongExtra("phone_data_id", -1);

                addContactToWidget(resultData, appWidgetId, position, dataId);

                AppWidgetManager manager = AppWidgetManager.getInstance(this);
                // Tells the widget host that the gridview_large collection changed, so the widget
                // reloads its list data with the new contact.
                manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gridview_large);
                AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(
                        Context.ACCESSIBILITY_SERVICE);
                // The completion toast appears only when accessibility and touch exploration are
                // both on.
                if (accessibilityManager.isEnabled()
                        && accessibilityManager.isTouchExplorationEnabled()) {
                    Toast.makeText(this, R.string.add_complete_description, Toast.LENGTH_SHORT).show();
                }
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The widget id, position and mode are re-read from the launch intent on every creation;
        // only isIntentFired comes from the saved Bundle.
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        if (savedInstanceState != null) {
            isIntentFired = savedInstanceState.getBoolean("isIntentFired");
        }
        position = getIntent().getIntExtra("position", -1);
        addMode = getIntent().getIntExtra(addModeKey, -1);

        // A recreated instance whose picker or editor is still open skips this block, so only one
        // is launched per add.
        if (isIntentFired == false) {
            isIntentFired = true;
            switch (addMode) {
                case 0:
                    Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("actionCode", 70);

                    // Package choice, the same in case 1: a non-empty
                    // CscFeature_Contact_ReplacePackageAs value names the target package;
                    // otherwise an enabled CscFeature_Contact_EnableCallerIdSearch4Korea pins
                    // com.android.contacts; otherwise the intent stays implicit.
                    if (! CscFeature.getInstance().getString("CscFeature_Contact_ReplacePackageAs").equals("")) {
                        intent.setPackage(CscFeature.getInstance().getString("CscFeature_Contact_ReplacePackageAs"));
                    } else if (CscFeature.getInstance().getEnableStatus("CscFeature_Contact_EnableCallerIdSearch4Korea")) {
                        intent.setPackage("com.android.contacts");
                    }

                    // Reset before launching; the isIntentFired check, not addMode, is what
                    // prevents a second launch.
                    addMode = -1;
                    try {
                        startActivityForResult(intent, 0);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getBaseContext(), getString(R.string.quickcontact_missing_app), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    Bundle contactValues = new Bundle();
                    Bundle bundle = this.getIntent().getExtras();
                    if (bundle != null) {
                        contactValues.putAll(bundle);
                    }
                    // Opens the editor for a new entry of type Contacts.CONTENT_TYPE, with the two
                    // boolean extras passed as they are; its result follows the same
                    // request-code-0 path as the picker.
                    Intent createIntent = new Intent(Intent.ACTION_INSERT);
                    if (! CscFeature.getInstance().getString("CscFeature_Contact_ReplacePackageAs").equals("")) {
                        createIntent.setPackage(CscFeature.getInstance().getString("CscFeature_Contact_ReplacePackageAs"));
                    } else if (CscFeature.getInstance().getEnableStatus("CscFeature_Contact_EnableCallerIdSearch4Korea")) {
                        createIntent.setPackage("com.android.contacts");
                    }
                    createIntent.setType(Contacts.CONTENT_TYPE);
                    createIntent.putExtra("finishActivityOnSaveCompleted", true);
                    createIntent.putExtra("from_easy_widget", true);

                    addMode = -1;
                    try {
                        startActivityForResult(createIntent, 0);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getBaseContext(), getString(R.string.quickcontact_missing_app), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
                // Any other mode, including -1 when the extra is missing, finishes without
                // launching anything.
                default:
                    addMode = -1;
                    finish();
                    break;
            }
        }

        // Registered on every creation, even after the switch has called finish; onDestroy removes
        // it.
        receiver = new SeniorAddModeChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.launcher.action.EASY_MODE_CHANGE");
        this.registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        Log.secD("SeniorAddDialogActivity", "Destroy Activity");
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered,
        // so the field is cleared once it has been removed.
        if (this.receiver != null) {
            this.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets a recreated instance know that a picker or editor is already open; that launch's
        // result is then delivered to the new instance's onActivityResult.
        outState.putBoolean("isIntentFired", isIntentFired);
        super.onSaveInstanceState(outState);
    }
}
