/*
 * Drives the large widget provider through system and widget broadcasts and checks what each one
 * changes: the deleted widget's favourite rows, the contacts observer, and the grid reloads that
 * GridReloadRecorder.reloaded collects as widget ids. Every broadcast goes through
 * WidgetTestSupport.broadcast, which idles the main looper and runs any queued event-service
 * intents, so each assertion sees finished work. The reload list is cleared after the set-up has
 * been idled, so it counts only the reloads that the test's own broadcasts cause.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** Jobs 10, 12 and 13: the widget's lifecycle and the reloads that system changes start. */
public class LifecycleTest extends WidgetTestSupport {

    /**
     * Sets an explicit component so the action reaches the provider under test; the locale and
     * wallpaper broadcasts below are sent without one.
     */
    private Intent toProvider(String action) {
        return new Intent(action).setClass(context, SeniorFavoriteWidgetProviderLarge.class);
    }

    /**
     * Counts only observers registered on exactly Contacts.CONTENT_URI; enabling should leave one
     * and disabling none.
     */
    private int observers() {
        return shadowOf(context.getContentResolver())
                .getContentObservers(ContactsContract.Contacts.CONTENT_URI).size();
    }

    @Test
    public void deletedWidgetLosesItsRowsOnly() {
        int widgetId = placeWidget();
        // A second widget with its own row shows that the deletion filters by widget_id and does
        // not clear the whole table.
        int other = placeWidget();
        addFavorite(widgetId, 0, 7, "Ann Lee", null);
        addFavorite(other, 0, 8, "Bob Kim", null);
        broadcast(toProvider(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        assertEquals(0, favoriteCount("widget_id=" + widgetId));
        assertEquals(1, favoriteCount("widget_id=" + other));
    }

    @Test
    public void enabledRegistersAndDisabledUnregistersObserver() {
        broadcast(toProvider(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertEquals(1, observers());
        broadcast(toProvider(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(0, observers());
    }

    @Test
    public void localeChangesReloadOnceAfterDelay() {
        int widgetId = placeWidget();
        // Idling first lets the reloads caused by placing the widget run, so clearing the list
        // afterwards leaves only the reloads the changes cause.
        shadowOf(Looper.getMainLooper()).idle();
        GridReloadRecorder.reloaded.clear();

        // Three changes in a row at one clock time: the reload must wait 700 ms and then run once,
        // not three times.
        broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        broadcast(toProvider(Intent.ACTION_CONFIGURATION_CHANGED));
        broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // At 699 ms nothing has fired; one more millisecond reaches 700, and the single reload of
        // widgetId appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(699));
        assertEquals(0, GridReloadRecorder.reloaded.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Collections.singletonList(widgetId), GridReloadRecorder.reloaded);

        // A later change schedules a new delayed reload, so the list grows to two entries of the
        // same id.
        broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(Arrays.asList(widgetId, widgetId), GridReloadRecorder.reloaded);
    }

    @Test
    public void fontOrWallpaperChangeReloads() {
        // The permission and a real contact give the favourite an existing contact behind it.
        grantContacts();
        int widgetId = placeWidget();
        addFavorite(widgetId, 0, addContact("Ann", "Lee", "0101", Phone.TYPE_MOBILE), "Ann Lee", null);
        shadowOf(Looper.getMainLooper()).idle();
        GridReloadRecorder.reloaded.clear();
        // EDITCHECK with the font unchanged must not reload anything.
        Intent editCheck = new Intent("android.action.favoritecontacts.EDITMODEINTENT_LARGE")
                .putExtra("appWidgetId", widgetId).putExtra("ACTION_MODE", "EDITCHECK");
        broadcast(editCheck);
        assertEquals(0, GridReloadRecorder.reloaded.size());

        // Typeface.getFontPathFlipFont reads "flipfont.path", so setting it changes the current
        // font; the next EDITCHECK reloads once and stores "Serif" through SettingManager.
        SystemProperties.set("flipfont.path", "Serif");
        broadcast(editCheck);
        assertEquals(Collections.singletonList(widgetId), GridReloadRecorder.reloaded);
        assertEquals("Serif", SettingManager.getFont(context));
        // The same font again is no change, so the count stays at 1.
        broadcast(editCheck);
        assertEquals(1, GridReloadRecorder.reloaded.size());

        // A wallpaper change reloads without any font check, bringing the count to 2.
        broadcast(new Intent("com.sec.android.intent.action.WALLPAPER_CHANGED"));
        assertEquals(2, GridReloadRecorder.reloaded.size());
    }
}
