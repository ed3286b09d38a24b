/*
 * Covers how a widget enters and leaves edit mode. launcherEditMode sends the launcher's EDIT_MODE
 * broadcast to the large widget provider, which must store a per-widget edit flag through
 * SettingManager and reload that widget's grid only when the flag changes. The second test sets
 * SettingManager.editInProgress directly. While it is set, add, view, delete and edit requests are
 * all dropped; after 500 ms on the main looper the in-progress flags clear and a tap works again.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

/** Job 7: the launcher switches a widget in and out of edit mode. */
public class EditModeTest extends WidgetTestSupport {

    private void launcherEditMode(int widgetId, boolean editState) {
        // Addressed to the large widget provider class, carrying the widget id and the requested
        // edit state.
        broadcast(new Intent(context, SeniorFavoriteWidgetProviderLarge.class)
                .putExtra("appWidgetId", widgetId).putExtra("mode", "EDIT_MODE")
                .putExtra("editState", editState));
    }

    @Test
    public void launcherEditModeIsStoredAndRefreshesOnlyOnChange() {
        int widgetId = placeWidget();
        int other = placeWidget();
        GridReloadRecorder.reloaded.clear();

        launcherEditMode(widgetId, true);
        // The flag is kept per widget, so the second widget stays out of edit mode.
        assertTrue(SettingManager.getEditFlag(context, widgetId, false));
        assertFalse(SettingManager.getEditFlag(context, other, false));
        assertEquals(Collections.singletonList(widgetId), GridReloadRecorder.reloaded);

        // Repeating the same state must not reload again, so the count stays at 1; switching back
        // to false adds the second reload.
        launcherEditMode(widgetId, true);
        assertEquals(1, GridReloadRecorder.reloaded.size());
        launcherEditMode(widgetId, false);
        assertFalse(SettingManager.getEditFlag(context, widgetId, false));
        assertEquals(2, GridReloadRecorder.reloaded.size());
    }

    @Test
    public void tapsWhileEditIsAppliedAreHeldOff() {
        int widgetId = placeWidget();
        addFavorite(widgetId, 0, 7, "Ann Lee", null);
        // Set directly, as if an edit were already being applied; none of the three taps below may
        // start an activity.
        SettingManager.editInProgress = true;
        broadcast(widgetIntent(widgetId, "ITEM_ADD").putExtra("position", 1));
        broadcast(widgetIntent(widgetId, "ITEM_VIEW").putExtra("position", 0).putExtra("contact_id", 7L));
        broadcast(widgetIntent(widgetId, "DELETE").putExtra("position", 0).putExtra("contact_id", 7L));
        assertNull(shadowOf(context).getNextStartedActivity());
        // An edit request arriving now is dropped too.
        launcherEditMode(widgetId, true);
        // The edit request arriving while the flag is set leaves the stored flag false.
        assertFalse(SettingManager.getEditFlag(context, widgetId, false));

        // After 500 ms the posted reset must clear both in-progress flags, and a tap on the filled
        // slot then opens the contact.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(SettingManager.editInProgress);
        assertFalse(SettingManager.addInProgress);
        tapSlot(widgetId, 0);
        assertEquals(QuickContactLauncherActivity.class.getName(),
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }
}
