/*
 * Handles widget taps on a worker thread, dispatching on the ACTION_MODE extra to add, view, edit,
 * delete, edit-check and page-removal handlers. The handlers share the static SettingManager flags
 * editInProgress and addInProgress. While an edit is being applied, add, view and delete requests
 * post MODE_END to the handler instead of acting. Add and delete open activities with the widget
 * id and slot as extras, view opens the contact, edit toggles the per-widget edit flag and
 * redraws, and page removal clears a widget's favorites and photos.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.secutil.Log;
import android.widget.RemoteViews;

public class SeniorEventProcessService extends IntentService {
    /**
     * Handler given this service; it receives the delayed MODE_END and MODE_END_DELAY messages
     * posted below.
     */
    private Handler handler = new ServiceMessageHandler(this);

    @Override
    protected void onHandleIntent(Intent paramIntent)
    {
        // Matching ignores case for every action except REMOVE_PAGE; a null or unknown action does
        // nothing.
        String action = paramIntent.getStringExtra("ACTION_MODE");
        Log.secD("SeniorEventProcessService", "onHandleIntent action:" + action);

        if ("NONE".equalsIgnoreCase(action)) {
            Log.secD("SeniorEventProcessService", "onHandleIntent action:" + action + ", Do Nothing!");
        } else if ("ITEM_ADD".equalsIgnoreCase(action)) {
            handleItemAdd(paramIntent);
        } else if ("ITEM_VIEW".equalsIgnoreCase(action)) {
            handleItemView(paramIntent);
        } else if ("EDIT".equalsIgnoreCase(action)) {
            handleEdit(paramIntent);
        } else if ("DELETE".equalsIgnoreCase(action)) {
            handleDelete(paramIntent);
        } else if ("EDITCHECK".equalsIgnoreCase(action)) {
            handleEditCheck(paramIntent);
        } else if ("REMOVE_PAGE".equals(action)) {
            handleRemovePage(paramIntent);
        }
    }

    private void handleEdit(Intent paramIntent)
    {
        /**
         * Enter 'Edit Mode'
         */
        int widgetId = paramIntent.getIntExtra("appWidgetId", -1);
        // EDIT_STATE carries the edit mode the request asks for; if it is missing, false is used.
        boolean isSettingsEdit = paramIntent.getBooleanExtra(EDIT_STATE, false);

        // While editInProgress is set, a second EDIT request is ignored. The widget is redrawn
        // only when the requested state differs from the stored flag, for example when the stored
        // flag is false and the request is true.
        if (!SettingManager.editInProgress) {
            SettingManager.editInProgress = true;
            boolean isNeedRefresh = (isSettingsEdit != SettingManager.getEditFlag(getBaseContext(), widgetId, false));

            if (isNeedRefresh) {
                SettingManager.setEditFlag(getBaseContext(), widgetId, isSettingsEdit);
                FavoriteWidgetProviderBase.refreshLargeWidget(this.getBaseContext(), paramIntent, widgetId);
            }
            if (SettingManager.editInProgress) {
                SettingManager.editInProgress = false;
            }
        }
    }

    private void handleEditCheck(Intent paramIntent)
    {
        int widgetId = paramIntent.getIntExtra("appWidgetId", -1);
        // Pushes a partial update with a fresh, unmodified large-layout RemoteViews; a
        // NullPointerException from the call is only logged.
        RemoteViews layout = new RemoteViews(getBaseContext().getPackageName(), R.layout.grid_widget_main_large);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.getBaseContext());
        if (layout != null) {
            try {
                appWidgetManager.partiallyUpdateAppWidget(widgetId, layout);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    private final static String EDIT_STATE = "editState";

    private void handleDelete(Intent paramIntent)
    {
        // While an edit is being applied, the tap posts MODE_END to the handler after 100 ms. The
        // delete itself is dropped here, not retried.
        if (SettingManager.editInProgress) {
            if (this.handler != null) {
                this.handler.sendEmptyMessageDelayed(MODE_END, DELETE_END_DELAY);
            }
        } else {
            int widgetId = paramIntent.getIntExtra("appWidgetId", -1);
            int position = paramIntent.getIntExtra("position", -1);
            long contactId = paramIntent.getLongExtra("contact_id", -1);

            // The removal dialog opens only when contact id, widget id and position are all
            // present, and it receives only the widget id and position.
            if ((contactId != -1) && (widgetId != -1) && (position != -1)) {
                SettingManager.editInProgress = false;
                //start custom pop up
                Intent intent = new Intent(getBaseContext(), RemoveDialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("appWidgetId", widgetId);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        }
    }

    private void handleRemovePage(Intent paramIntent)
    {
        int widgetId = paramIntent.getIntExtra("appWidgetId", -1);
        FavoriteDbControl dbController = new FavoriteDbControl(getBaseContext());
        // The id is quoted as text; for example, widget 9 gives widget_id = '9'.
        String whereClause = "widget_id = '" + widgetId + "'";
        Cursor cursor = dbController.queryFavoriteContacts(whereClause);
        // The cursor reads its rows lazily: counting them now reads them before the delete.
        if (cursor != null) {
            cursor.getCount();
        }
        dbController.deleteFavorite(whereClause);

        if (cursor != null) {
            // The cursor still starts before its first row, so moveToNext visits every deleted
            // entry and removes its stored photos with the false flag.
            while (cursor.moveToNext()) {
                long contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
                ContactPhotoUtil.deleteOldPhotos(this.getBaseContext(), contactId, false);
            }
            cursor.close();
        }

        if (dbController != null) {
            dbController.closeDatabase();
        }
        // The widget is redrawn only after both the rows and the photo files are gone.
        FavoriteWidgetProviderBase.refreshLargeWidget(getBaseContext(), paramIntent, widgetId);
    }

    private static final int DELETE_END_DELAY = 100;
    static final int MODE_END = 0;
    static final int MODE_END_DELAY = 1;
    private static final int MODE_END_DELAY_TIME = 500;

    private void handleItemAdd(Intent paramIntent)
    {
        // addInProgress is set here and not cleared in this class; the MODE_END_DELAY message
        // posted 500 ms later goes to the handler. While the flag stays set, further ITEM_ADD
        // requests are ignored.
        if (!SettingManager.addInProgress) {
            SettingManager.addInProgress = true;
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MODE_END_DELAY, MODE_END_DELAY_TIME);
            }

            // During an edit the add is dropped, and only MODE_END is posted after 100 ms.
            if (SettingManager.editInProgress) {
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(MODE_END, DELETE_END_DELAY);
                }
            } else {
                int widgetId = paramIntent.getIntExtra("appWidgetId", -1);
                int position = paramIntent.getIntExtra("position", -1);
                Intent intent = new Intent(getBaseContext(), SeniorContactSelector.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("appWidgetId", widgetId);
                intent.putExtra("position", position);
                startActivity(intent);
            }

        }
    }

    private void handleItemView(Intent paramIntent)
    {
        if (SettingManager.editInProgress) {
            if (handler != null)
                handler.sendEmptyMessageDelayed(MODE_END, DELETE_END_DELAY);
        }else {
            int widgetId = paramIntent.getIntExtra("appWidgetId", -1);
            long contactId = paramIntent.getLongExtra("contact_id", -1);
            String lookupUri = paramIntent.getStringExtra("lookup_uri");

            // The contact opens only for a known id, and only when the widget's stored edit flag
            // is off.
            if ((contactId != -1) && (!SettingManager.getEditFlag(getBaseContext(), widgetId, false))) {
                SettingManager.editInProgress = false;
                Uri intentUri;
                if (lookupUri != null) {
                    intentUri = Uri.parse(lookupUri);
                    intentUri = intentUri.buildUpon().appendQueryParameter("skip_display_name_lookup", "true").build();
                } else {
                    intentUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                }
                Log.d("SeniorEventProcessService", "Selected contact Lookup uri : " + intentUri);
                Intent localIntent = new Intent(getBaseContext(), QuickContactLauncherActivity.class);
                localIntent.setData(intentUri);
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(localIntent);
            }
        }
    }

    public SeniorEventProcessService()
    {
        // Names the IntentService worker thread, on which intents are handled one at a time.
        super("SeniorContactSelectorService");
    }
}
