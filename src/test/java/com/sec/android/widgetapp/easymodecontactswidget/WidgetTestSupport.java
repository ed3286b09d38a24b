package com.sec.android.widgetapp.easymodecontactswidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import stubs.ContactsStubProvider;

/**
 * Shared set-up of the widget's tests: the process state a new process would have, contact loads
 * run at once, the contacts provider stand-in registered, and photos removed afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GridReloadRecorder.class)
public abstract class WidgetTestSupport {
    static final File APP_DATA = new File("/data/data/com.sec.android.widgetapp.easymodecontactswidget");

    Application context;
    ShadowAppWidgetManager widgets;

    @Before
    public void startProcess() {
        context = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ReflectionHelpers.setStaticField(FavoriteWidgetProviderBase.class, "contentObserver", null);
        FavoriteWidgetProviderBase.refreshScheduled = false;
        FavoriteWidgetProviderBase.localeChanged = false;
        FavoriteWidgetProviderBase.configChanged = false;
        FavoriteWidgetProviderBase.suppressChanges = false;
        SettingManager.editInProgress = false;
        SettingManager.addInProgress = false;
        GridReloadRecorder.reloaded.clear();
        Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
    }

    @After
    public void deletePhotos() {
        deleteTree(APP_DATA);
        // The folders above it too, when the photos made them and nothing else is there.
        APP_DATA.getParentFile().delete();
        APP_DATA.getParentFile().getParentFile().delete();
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    void grantContacts() {
        shadowOf(context).grantPermissions(android.Manifest.permission.READ_CONTACTS);
    }

    int placeWidget() {
        return widgets.createWidget(SeniorFavoriteWidgetProviderLarge.class,
                R.layout.grid_widget_main_large);
    }

    RemoteViewsService.RemoteViewsFactory factory(int widgetId) {
        RemoteViewsService.RemoteViewsFactory factory = Robolectric
                .setupService(SeniorWidgetRemoteViewLargeService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        factory.onCreate();
        return factory;
    }

    /** The slot as the launcher shows it. */
    View slot(int widgetId, int position) {
        return factory(widgetId).getViewAt(position).apply(context, new FrameLayout(context));
    }

    CharSequence nameAt(int widgetId, int position) {
        return ((TextView) slot(widgetId, position).findViewById(R.id.contact_display_name)).getText();
    }

    /** The fill-in intent of a slot, as the launcher's adapter sees it on the item's view. */
    Intent fillIn(int widgetId, int position) {
        RemoteViews views = factory(widgetId).getViewAt(position);
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        Object response = views.apply(context, new FrameLayout(context))
                .getTag(com.android.internal.R.id.fillInIntent);
        return response == null ? null : ReflectionHelpers.<Intent>getField(response, "mFillIntent");
    }

    /** A tap on a slot: the click template filled in with the slot's intent, then broadcast. */
    void tapSlot(int widgetId, int position) {
        Intent tap = new Intent(context, SeniorFavoriteWidgetProviderLarge.class)
                .putExtra("appWidgetId", widgetId);
        tap.fillIn(fillIn(widgetId, position), 0);
        broadcast(tap);
    }

    /** Taps the slot and runs the activity that the tap starts, which must be the given one. */
    <T extends Activity> T tapAndStart(int widgetId, int position, Class<T> activity) {
        tapSlot(widgetId, position);
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(activity.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(activity, started).setup().get();
    }

    /** A broadcast to the provider with an action for the event service. */
    static Intent widgetIntent(int widgetId, String actionMode) {
        return new Intent(RuntimeEnvironment.getApplication(), SeniorFavoriteWidgetProviderLarge.class)
                .putExtra("appWidgetId", widgetId).putExtra("ACTION_MODE", actionMode);
    }

    /** Sends the broadcast, then runs what it asks of the event service, as Android would. */
    void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(context).getNextStartedService()) != null) {
            Robolectric.buildIntentService(SeniorEventProcessService.class, started).create().handleIntent();
        }
    }

    Cursor favorites() {
        return new FavoriteDbControl(context).queryAllFavorites();
    }

    int favoriteCount(String where) {
        FavoriteDbControl db = new FavoriteDbControl(context);
        int count = db.queryFavoriteContacts(where).getCount();
        db.closeDatabase();
        return count;
    }

    /** A favourite stored as SeniorAddDialogActivity stores it, without a photo. */
    void addFavorite(int widgetId, int position, long contactId, String name, String lookupUri) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("raw_contact_id", contactId);
        values.put("display_name_primary", name);
        values.put("display_name", name);
        values.put("position", position);
        values.put("widget_id", widgetId);
        values.put("lookup_uri", lookupUri);
        FavoriteDbControl db = new FavoriteDbControl(context);
        db.insertFavorite(values);
        db.closeDatabase();
    }

    /** A contact of one raw contact with a name and a primary phone; returns the contact id. */
    long addContact(String given, String family, String phone, int phoneType) {
        ContentValues raw = new ContentValues();
        raw.put("account_type", "local");
        long rawId = ContentUris.parseId(context.getContentResolver()
                .insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        insertData(rawId, StructuredName.CONTENT_ITEM_TYPE, given + " " + family, given, family, 0);
        insertData(rawId, Phone.CONTENT_ITEM_TYPE, phone, String.valueOf(phoneType), null, 1);
        return rawId;
    }

    void insertData(long rawId, String mimeType, String data1, String data2, String data3,
            int superPrimary) {
        ContentValues values = new ContentValues();
        values.put("raw_contact_id", rawId);
        values.put("mimetype", mimeType);
        values.put("data1", data1);
        values.put("data2", data2);
        values.put("data3", data3);
        values.put("is_super_primary", superPrimary);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }
}
