/*
 * Drives the large favorite-contacts widget: it binds each widget's grid to a remote-views
 * service, forwards widget intents to SeniorEventProcessService, and keeps one contacts content
 * observer that starts ContactLoadTask with a runnable that notifies the grids of new data.
 * Broadcasts enter through onReceive, which may create and register the observer, force a reload
 * on font or wallpaper changes, re-send edit requests and schedule a delayed reset after locale or
 * configuration changes. It then hands the intent to the base class for onUpdate, onDeleted,
 * onEnabled or onDisabled. The observer and change flags are static and shared across provider
 * instances in the process, while context and database belong to one instance.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.secutil.Log;
import android.widget.RemoteViews;

public class FavoriteWidgetProviderBase extends AppWidgetProvider {

    static final String[] ID_PROJECTION = new String[] {
        "_id"
    };

    final String[] contactProjection = new String[] {
        "_id",
        "contact_id",
        "contact_id",
        "data1",
        "data2",
        "data3",
        "display_name",
        "display_name_alt",
        "is_super_primary",
        "mimetype",
        "account_type",
        "raw_contact_id",
        "photo_id",
        "photo_file_id"
    };

    ContactData contactData;
    Context context;
    FavoriteDbControl database;
    /**
     * Static, so one observer outlives each provider instance; it is created only while null,
     * except in onEnabled, where it is replaced, and a null value is what triggers first-run
     * registration and loading in onReceive and onUpdate.
     */
    private static ContentObserver contentObserver;

    /**
     * Set while a ResetStateRunnable is pending, so repeated locale or configuration broadcasts
     * during the 700 ms delay post only one; the runnable clears it together with localeChanged
     * and configChanged.
     */
    static boolean refreshScheduled = false;
    static boolean localeChanged = false;
    static boolean configChanged = false;
    /**
     * When true, locale and configuration broadcasts leave localeChanged and configChanged
     * untouched.
     */
    static boolean suppressChanges = false;

    public FavoriteWidgetProviderBase() {
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // The database is opened here if this instance has none yet, and is closed afterward
        // whether or not it reported open. Each deleted id removes its rows by a widget_id filter:
        // ids {3, 7} issue the deletes "widget_id = 3" and "widget_id = 7", and an empty array
        // deletes nothing.
        if (this.database == null && context != null) {
            this.database = new FavoriteDbControl(context);
        }
        if (this.database != null) {
            if (this.database.isDatabaseOpen()) {
                for (int appWidgetId : appWidgetIds) {
                    this.database.deleteFavorite("widget_id = " + appWidgetId);
                }
            }
            this.database.closeDatabase();
        }
        super.onDeleted(context, appWidgetIds);
    }

    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Uses the application context's resolver to unregister the shared observer when the last
        // widget goes away.
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        if (contentResolver != null && contentObserver != null) {
            Log.secD("SeniorFavoriteWidgetProviderBase", "unregisterContentObserver() = " + contentObserver);
            contentResolver.unregisterContentObserver(contentObserver);
        }
    }

    public void onEnabled(Context context) {
        super.onEnabled(context);
        this.context = context;
        ContentResolver contentResolver = context.getContentResolver();
        // onReceive registers an observer for this same broadcast first; it is replaced, not
        // doubled, so onDisabled leaves none behind.
        if (contentObserver != null) {
            contentResolver.unregisterContentObserver(contentObserver);
        }
        contentObserver = new WidgetContentObserver(this, new Handler());
        contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contentObserver);
        Log.secD("SeniorFavoriteWidgetProviderBase", "onEnabled registerContentObserver() = " + contentObserver);
    }

    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (intent != null) {
            String mode = null;
            boolean editState = false;
            int appWidgetId = intent.getIntExtra("appWidgetId", -1);
            int position = intent.getIntExtra("position", -1);
            String actionMode = intent.getStringExtra("ACTION_MODE");
            final boolean easyMode = intent.getBooleanExtra("easyMode", false);
            final String action;
            int contactwidgetid;
            // The widget id prefers the "contactwidgetid" extra and falls back to "appWidgetId":
            // {appWidgetId=5} gives 5, {contactwidgetid=9, appWidgetId=5} gives 9, and an intent
            // with no extras gives -1, so no service is started.
            if (intent.getExtras() != null) {
                mode = intent.getExtras().getString("mode");
                editState = intent.getBooleanExtra("editState", false);
                contactwidgetid = intent.getIntExtra("contactwidgetid", -1);
                if (contactwidgetid == -1) {
                    contactwidgetid = appWidgetId;
                }
            } else {
                contactwidgetid = appWidgetId;
            }
            long contactId = intent.getLongExtra("contact_id", -1L);
            String lookupUri = intent.getStringExtra("lookup_uri");
            action = intent.getAction();
            Log.secD("SeniorFavoriteWidgetProviderBase", "onReceive action:" + action + " appWidgetId:" + contactwidgetid +
                    " ExtraMode:" + mode + " editState:" + editState + " actionMode:" + actionMode);
            Log.secD("SeniorFavoriteWidgetProviderBase", "need_dark_font : " + Settings.System.getInt(this.context.getContentResolver(), "need_dark_font", 0));
            // The easy-launcher entry action is ignored unless it comes from easy mode
            if (!"com.android.launcher.action.ENTER_EASYLAUNCHER".equals(actionMode) || easyMode) {
                if (contactwidgetid != -1) {
                    // The resolved widget id is passed on as appWidgetId; lookup_uri is added only
                    // when present, while the other extras go through with their -1 or false
                    // defaults.
                    Intent processIntent = new Intent(context, SeniorEventProcessService.class);
                    processIntent.putExtra("position", position);
                    processIntent.putExtra("appWidgetId", contactwidgetid);
                    processIntent.putExtra("ACTION_MODE", actionMode);
                    processIntent.putExtra("contact_id", contactId);
                    processIntent.putExtra("editState", editState);
                    if (lookupUri != null) {
                        processIntent.putExtra("lookup_uri", lookupUri);
                    }
                    context.startService(processIntent);
                }

                // First broadcast with no observer: create and register it, then start a contact
                // load whose callback notifies every Large widget's grid. database is assigned
                // only in onDeleted and onUpdate, so the holder may carry null here.
                if (contentObserver == null) {
                    createObserver();
                    context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contentObserver);
                    Log.secD("SeniorFavoriteWidgetProviderBase", "registerContentObserver() = " + contentObserver);
                    WidgetContextHolder holder = new WidgetContextHolder();
                    holder.context = this.context;
                    holder.dbControl = this.database;
                    holder.callback = new RefreshWidgetRunnable(this);
                    new ContactLoadTask(this).execute(holder);
                }
                // The && short-circuits, so checkFontChanged, which also stores the new font, runs
                // only for EDITCHECK. Calling onChange directly reuses the observer's reload path,
                // and the block above ensures contentObserver is non-null by now.
                if (("EDITCHECK".equals(actionMode) && checkFontChanged())
                        || "com.sec.android.intent.action.WALLPAPER_CHANGED".equals(action)) {
                    contentObserver.onChange(true);
                }

                if (!suppressChanges) {
                    if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                        localeChanged = true;
                    }
                    if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                        configChanged = true;
                    }
                }
                // An EDIT_MODE request is re-sent to the Large provider as ACTION_MODE EDIT, with
                // the incoming intent's URI form as data and the same widget id and edit state.
                if (intent != null && mode != null && this.context != null && mode.equalsIgnoreCase("EDIT_MODE")) {
                    Intent editIntent = new Intent(context, SeniorFavoriteWidgetProviderLarge.class);
                    editIntent.putExtra("appWidgetId", contactwidgetid);
                    editIntent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                    editIntent.putExtra("ACTION_MODE", "EDIT");
                    editIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    editIntent.putExtra("editState", editState);
                    this.context.sendBroadcast(editIntent);
                }
                // Only the Large provider schedules the reset, and only once per burst: a locale
                // change followed by a configuration change within 700 ms sets both flags but
                // posts a single ResetStateRunnable.
                if ((this instanceof SeniorFavoriteWidgetProviderLarge) && (localeChanged || configChanged) && !refreshScheduled) {
                    refreshScheduled = true;
                    new Handler().postDelayed(new ResetStateRunnable(this), 700);
                }
                // Because this call sits inside the easy-mode check, a filtered-out intent also
                // skips the base class's dispatch to onUpdate, onDeleted, onEnabled and
                // onDisabled.
                super.onReceive(context, intent);
            }
        }
    }

    /**
     * The new observer holds this instance, so its onChange later reads this provider's context
     * and database.
     */
    private synchronized void createObserver() {
        contentObserver = new WidgetContentObserver(this, new Handler());
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.secD("SeniorFavoriteWidgetProviderBase", "onUpdate()");
        this.context = context;
        // One RemoteViews is reused for every id; each pass overwrites its adapter and click
        // template before pushing it to that id.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.grid_widget_main_large);
        for (int appWidgetId : appWidgetIds) {
            Log.secD("SeniorFavoriteWidgetProviderBase", "appWidgetId = " + appWidgetId);

            Intent largeViewIntent = new Intent(context, SeniorWidgetRemoteViewLargeService.class);
            largeViewIntent.putExtra("appWidgetId", appWidgetId);
            // Intent equality ignores extras, so setting the intent's own URI as data keeps each
            // widget id's adapter intent distinct from the others.
            largeViewIntent.setData(Uri.parse(largeViewIntent.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.gridview_large, largeViewIntent);

            Intent editIntent = new Intent(context, SeniorFavoriteWidgetProviderLarge.class);
            editIntent.putExtra("appWidgetId", appWidgetId);
            editIntent.setData(Uri.parse(largeViewIntent.toUri(Intent.URI_INTENT_SCHEME)));
            editIntent.putExtra("ACTION_MODE", "EDIT");
            PendingIntent.getBroadcast(context, 0, editIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent largeIntent = new Intent(context, SeniorFavoriteWidgetProviderLarge.class);
            largeIntent.putExtra("appWidgetId", appWidgetId);
            largeIntent.setData(Uri.parse(largeIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // The per-id data URI keeps these request-code-0 PendingIntents apart, and
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing match. Grid item clicks fill
            // in this template and are broadcast to SeniorFavoriteWidgetProviderLarge.
            PendingIntent pendingIntentTemplate = PendingIntent.getBroadcast(context, 0, largeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setPendingIntentTemplate(R.id.gridview_large, pendingIntentTemplate);
            SettingManager.getEditFlag(context, appWidgetId, false);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        // Same first-run setup as in onReceive, except that this path creates the database for the
        // load and passes UpdateWidgetRunnable as the callback; the database is closed right after
        // the task is started.
        if (contentObserver == null) {
            createObserver();
            if (this.database == null && this.context != null) {
                this.database = new FavoriteDbControl(this.context);
            }

            context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contentObserver);
            Log.secD("SeniorFavoriteWidgetProviderBase", "registerContentObserver() = " + contentObserver);

            WidgetContextHolder holder = new WidgetContextHolder();
            holder.context = this.context;
            holder.dbControl = this.database;
            holder.callback = new UpdateWidgetRunnable(this);
            new ContactLoadTask(this).execute(holder);

            if (this.database != null) {
                this.database.closeDatabase();
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Tells one widget's grid to reload its collection data, then applies a partial update built
     * from the bare layout; only the URI form of intent is taken from the argument.
     */
    public static void refreshLargeWidget(Context context, Intent intent, int appWidgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.grid_widget_main_large);

        Intent editIntent = new Intent(context, SeniorFavoriteWidgetProviderLarge.class);
        editIntent.putExtra("appWidgetId", appWidgetId);
        editIntent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        editIntent.putExtra("ACTION_MODE", "EDIT");
        PendingIntent.getBroadcast(context, 0, editIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gridview_large);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    /**
     * Returns true once per font change: with stored font A and current font B it saves B and
     * returns true, so the next call compares B with B and returns false.
     */
    public boolean checkFontChanged() {
        boolean changed = false;

        String currentFont = SettingManager.getFont(context);
        String newFont = Typeface.getFontPathFlipFont(context, 1);

        if (!currentFont.equals(newFont)) {
            changed = true;
            Log.secD("SeniorFavoriteWidgetProviderBase", "font changed to " + newFont + "from " + currentFont);
            SettingManager.setFont(context, newFont);
        }

        return changed;
    }
}
