/*
 * Supplies one RemoteViews per slot of a contacts collection widget, with a fixed slot count taken
 * from the display_count resource. For each position, getViewAt looks up the favorites row for
 * this widget and slot. It then picks one of four layouts from whether the slot is empty, whether
 * edit mode is on and the shared restricted flag. Filled slots show the contact's name and a photo
 * from a saved file, else the database blob, else a default picture. Each clickable slot gets a
 * fill-in intent whose ACTION_MODE is ITEM_ADD, DELETE or ITEM_VIEW. onCreate creates the database
 * control that getViewAt queries and onDestroy closes.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.secutil.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.File;

/**
 * Class to handle favorite contact widget
 */
class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    private int appWidgetId;
    /**
     * Static, so every factory instance shares it; each constructor reloads it from the same
     * resource.
     */
    private static int displayCount = 0;
    private FavoriteDbControl dbControl;
    /**
     * Add-slot drawable id, written in getViewAt just before it is used.
     */
    private int imageRes;

    public StackRemoteViewsFactory(Context context, int appWidgetId) {
        this.context = context;
        this.appWidgetId = appWidgetId;
        displayCount = this.context.getResources().getInteger(R.integer.display_count);
    }

    @Override
    public void onCreate() {
        dbControl = new FavoriteDbControl(context);
        Log.secD("StackRemoteViewsLargeFactory", "onCreate");
        // A false read, whether stored or the default, is written back as false; a stored true is
        // left as it is.
        boolean hasEdit = SettingManager.getEditFlag(context, appWidgetId, false);
        if (!hasEdit) {
            SettingManager.setEditFlag(context, appWidgetId, false);
        }
    }

    /**
     * Nothing is cached: getViewAt queries the database on every call, so a data change needs no
     * reload here.
     */
    @Override
    public void onDataSetChanged() {

    }

    @Override
    public void onDestroy() {
        // dbControl is still null if the factory is destroyed before onCreate ran.
        if (dbControl != null) {
            dbControl.closeDatabase();
        }
    }

    @Override
    public RemoteViews getLoadingView() {

        // Sends an EDITCHECK broadcast for this widget each time the host asks for a loading view;
        // returning null makes the host use its default loading view.
        Intent setIntent = new Intent("android.action.favoritecontacts.EDITMODEINTENT_LARGE");
        setIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
        setIntent.putExtra("ACTION_MODE", "EDITCHECK");
        context.sendBroadcast(setIntent);

        return null;
    }

    /**
     * Function handle Cursor from database
     */
    @Override
    public RemoteViews getViewAt(final int position) {

        // The where clause selects the favorite stored for this widget at this slot; zero rows
        // mean an empty slot.
        String queryWhere = FavoriteDbHelper.buildWidgetPositionWhere(appWidgetId, position);

        Cursor cursor = dbControl.queryFavoriteContacts(queryWhere);

        RemoteViews rv = null;

        // A null cursor clears the shared editInProgress flag, and null is returned for this slot.
        if (cursor == null) {
            SettingManager.editInProgress = false;
        } else {
            // On an empty cursor moveToFirst just returns false; emptiness is taken from the row
            // count instead.
            cursor.moveToFirst();

            int cursorCount = cursor.getCount();

            long contactId = -1;
            String displayName = null;
            String lookupUri = null;

            boolean isEditModeEnabled = SettingManager.getEditFlag(context, appWidgetId, false);

            boolean isEmpty = false;
            if (cursorCount == 0) {
                isEmpty = true;
            }

            boolean isEnabled = true;
            // Only an empty slot in edit mode is disabled.
            if (isEmpty && isEditModeEnabled) {
                isEnabled = false;
            }

            boolean restricted = EasyContactsAddImage.restricted;

            Log.secD("StackRemoteViewsLargeFactory", "enable:" + isEnabled
                    + " isEditModeEnabled:" + isEditModeEnabled
                    + " mAppWidgetId:" + appWidgetId
                    + " position:" + position
                    + " isEmpty:" + isEmpty);

            int layout = -1;
            // Layout choice with edit mode on: an empty slot gives the untouchable layout when
            // restricted is false and the add layout when it is true, and a filled slot gives the
            // delete layout. With edit mode off, an empty slot gives add and a filled slot gives
            // the plain row.
            if (isEnabled || restricted) {
                if (isEmpty) {
                    layout = R.layout.grid_widget_row_add;
                } else {
                    if (isEditModeEnabled) {

                        layout = R.layout.grid_widget_row_delete;
                    } else {

                        layout = R.layout.grid_widget_row;
                    }

                }
            } else {
                layout = R.layout.grid_widget_row_untouchable;
            }

            rv = new RemoteViews(context.getPackageName(), layout);



            String contactNameForContentDescription = null;
            if (!isEmpty) {
                rv.setViewVisibility(R.id.contact_display_name, View.VISIBLE);
                // Column values are copied out here because the cursor is closed before the click
                // intents are built.
                contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
                lookupUri = cursor.getString(cursor.getColumnIndex("lookup_uri"));
                String primaryName = cursor.getString(cursor.getColumnIndex("display_name_primary"));
                displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                int displayOrder = Settings.System.getInt(context.getContentResolver(), "android.contacts.DISPLAY_ORDER"
                        , 0);

                // When both names are null, the no_name string is shown; if that resource is
                // missing, the description name stays null.
                if (displayName == null && primaryName == null) {
                    try {
                        contactNameForContentDescription = context.getResources().getString(R.string.no_name);
                        rv.setTextViewText(R.id.contact_display_name, contactNameForContentDescription);
                        rv.setContentDescription(R.id.contact_display_name, contactNameForContentDescription);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        contactNameForContentDescription = null;
                    }
                } else {
                    // alternative display order shows the display name, otherwise the primary name
                    if (displayOrder == 2) {
                        contactNameForContentDescription = displayName;
                        rv.setTextViewText(R.id.contact_display_name, contactNameForContentDescription);
                        rv.setContentDescription(R.id.contact_display_name, contactNameForContentDescription);
                    } else {
                        // The description name is displayName in both orders, even when
                        // primaryName is displayed, and it later feeds the delete description and
                        // the default photo.
                        contactNameForContentDescription = displayName;
                        rv.setTextViewText(R.id.contact_display_name, primaryName);
                        rv.setContentDescription(R.id.contact_display_name, primaryName);
                    }
                }

                // set font color depending on needDarkFont
                try {
                    boolean needDarkFont;
                    int value = Settings.System.getInt(context.getContentResolver(),
                            "need_dark_font", 0);
                    // Any nonzero need_dark_font value selects black text with a white glow; zero
                    // or an unset value selects white text with a black shadow.
                    if (value != 0) {
                        needDarkFont = true;
                    } else {
                        needDarkFont = false;
                    }
                    if (needDarkFont) {
                        int fontColor = context.getResources().getColor(R.color.black_text);
                        int fontOuterGlowColor = context.getResources().getColor(R.color.white);
                        float fontOuterGlowSize = 3.0f;

                        rv.setTextColor(R.id.contact_display_name, fontColor);
                        rv.addOuterGlowTextEffect(R.id.contact_display_name,
                                fontOuterGlowSize, fontOuterGlowColor, 0.4f);
                    } else {
                        int fontColor = context.getResources().getColor(R.color.white);
                        int fontOuterShadowColor = context.getResources().getColor(R.color.black);
                        float fontOuterShadowAngle = 90.0f;
                        float fontOuterShadowInterval = 1.0f;
                        float fontOuterShadowSize = 2.0f;

                        rv.setTextColor(R.id.contact_display_name, fontColor);
                        rv.addOuterShadowTextEffect(R.id.contact_display_name,
                                fontOuterShadowAngle, fontOuterShadowInterval,
                                fontOuterShadowSize, fontOuterShadowColor, 0.6F);
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

                if (isEditModeEnabled) {
                    rv.setViewVisibility(R.id.delete_button, View.VISIBLE);
                } else {
                    rv.setViewVisibility(R.id.delete_button, View.INVISIBLE);
                }



                // Photo sources are tried in this order: the newest saved file for the contact,
                // then the photo column blob, then the generated default picture.
                String path = ContactPhotoUtil.getPhotoPath(contactId);
                if(path != null) {
                    Log.secD("StackRemoteViewsLargeFactory", "path != null");
                    rv.setImageViewUri(R.id.grid_contact_photo,Uri.fromFile(new File(path)));
                } else {
                    Log.secD("StackRemoteViewsLargeFactory", "path == null");
                    int idx = cursor.getColumnIndex("photo");
                    boolean isPhotoAvailable = !cursor.isNull(idx);
                    if (isPhotoAvailable) {
                        Log.secD("StackRemoteViewsLargeFactory", "isPhotoAvaiable");
                        byte buffer[] = cursor.getBlob(idx);
                        if (buffer != null) {
                            // decodeBitmap returns null for bytes that are not an image; null
                            // skips masking and is still passed to setImageBitmap.
                            Bitmap image = decodeBitmap(buffer);
                            if (image != null) {
                                image = ContactPhotoUtil.maskPhoto(context, image);
                            }
                            rv.setBitmap(R.id.grid_contact_photo, "setImageBitmap", image);
                        }
                    } else {
                        Log.secD("StackRemoteViewsLargeFactory", "!isPhotoAvaiable");
                        try {
                            final Bitmap image = ContactPhotoUtil.getContactPhoto(context, contactId,
                                    contactNameForContentDescription);
                            rv.setBitmap(R.id.grid_contact_photo, "setImageBitmap", image);
                        } catch (OutOfMemoryError e) {
                            // On OutOfMemoryError, the photo view keeps whatever the layout itself
                            // shows.
                            e.printStackTrace();
                        }
                    }
                }
            } else {

                rv.setViewVisibility(R.id.delete_button, View.INVISIBLE);
                rv.setViewVisibility(R.id.contact_display_name, View.INVISIBLE);

                // Enabled or restricted empty slots show the add image; the disabled one shows the
                // image from EasyContactsAddImage.
                if (isEnabled || restricted) {
                    imageRes = R.drawable.easy_contacts_img_add;
                } else {
                    imageRes = EasyContactsAddImage.getAddNormalImage();
                }
                rv.setImageViewResource(R.id.grid_contact_photo, imageRes);

            }

            // Every cursor value needed below has already been read, so the cursor is closed
            // before the intents are built.
            cursor.close();

            // Set a fill-in intent for the pending intent template of the collection view.
            Intent fillInIntent = null;

            // The untouchable layout gets no fill-in intent.
            if (isEnabled || restricted) {
                if(isEditModeEnabled) {
                    fillInIntent = new Intent();
                    Bundle extras = new Bundle();
                    extras.putInt("position", position); // item position
                    extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId); // widget ID
                    if (isEmpty) {
                        rv.setContentDescription(R.id.photo_container, context.getResources().getText(R.string.add_contact) + ", " + context.getResources().getText(R.string.button));
                        extras.putString("ACTION_MODE", "ITEM_ADD"); // 'ADD' action mode
                        fillInIntent.putExtras(extras);
                        rv.setOnClickFillInIntent(R.id.photo_container, fillInIntent);
                    } else {
                        rv.setContentDescription(R.id.photo_container, contactNameForContentDescription + ", " + context.getResources().getText(R.string.delete) + ", " + context.getResources().getText(R.string.button) + ", " + context.getResources().getText(R.string.delete_description));
                        fillInIntent = new Intent();
                        // The DELETE extras come from a fresh bundle, so they carry position and
                        // contact_id but not the widget id put into extras above.
                        Bundle extrasDel = new Bundle();
                        extrasDel.putInt("position", position); // item position
                        extrasDel.putString("ACTION_MODE", "DELETE"); // 'DELETE' action mode
                        extrasDel.putLong("contact_id", contactId); // contact ID
                        fillInIntent.putExtras(extrasDel);
                        rv.setOnClickFillInIntent(R.id.photo_container, fillInIntent);
                    }
                } else {
                    fillInIntent = new Intent();

                    Bundle extras = new Bundle();
                    extras.putInt("position", position); // item position
                    extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);    // widget ID

                    if (isEmpty) {
                        rv.setContentDescription(R.id.photo_container, context.getResources().getText(R.string.add_contact) + ", " + context.getResources().getText(R.string.button));
                        extras.putString("ACTION_MODE", "ITEM_ADD"); // 'ADD' action mode
                        fillInIntent.putExtras(extras);
                        rv.setOnClickFillInIntent(R.id.photo_container, fillInIntent);
                    } else {
                        // The view case clears the container's description, leaving the name text
                        // to describe the slot.
                        rv.setContentDescription(R.id.photo_container, null);
                        extras.putString("ACTION_MODE", "ITEM_VIEW"); // 'VIEW' action mode

                        // contact uri
                        if (lookupUri != null) {
                            // lookup_uri is added only when the row has one; contact_id is sent
                            // either way.
                            extras.putString("lookup_uri", lookupUri);
                            Log.d("StackRemoteViewsLargeFactory", "lookupUri is not null : " + lookupUri);
                        } else {
                            Log.d("StackRemoteViewsLargeFactory", "lookupUri is null, contactId is : " + contactId);
                        }

                        extras.putLong("contact_id", contactId); // contact ID
                        fillInIntent.putExtras(extras);
                        rv.setOnClickFillInIntent(R.id.photo_container, fillInIntent);
                    }
                }
            }
        }

        return rv;
    }

    @Override
    public int getViewTypeCount() {
        // Four layouts can be returned: add, delete, plain row and untouchable.
        return 4;
    }

    @Override
    public int getCount() {
        // A fixed number of slots is reported however many favorites exist; slots with no row show
        // as add or untouchable.
        return displayCount;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(final int position) {
        // Ids equal the slot position, and each slot always maps to the same widget-and-position
        // query.
        return position;
    }

    public Bitmap decodeBitmap(final byte buffer[]) {

        // BitmapFactory returns null when the bytes cannot be decoded; getViewAt checks the buffer
        // for null before calling.
        return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
    }
}
