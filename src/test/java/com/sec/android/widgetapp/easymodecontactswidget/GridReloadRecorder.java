/*
 * Replaces Robolectric's widget-manager calls for data-changed notifications so that every grid
 * reload is logged by widget id. Both overloads end in the single-id method. The tests read the
 * static list and clear it before the steps they measure.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.appwidget.AppWidgetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

/** Robolectric's widget manager, also recording each grid reload asked of it, in order. */
@Implements(AppWidgetManager.class)
public class GridReloadRecorder extends ShadowAppWidgetManager {
    /**
     * Static, so entries outlive a single manager instance; the tests clear it before counting.
     */
    static final List<Integer> reloaded = new ArrayList<>();

    @Implementation
    protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
        // The array form is split into single-id calls so both overloads record the same way.
        for (int appWidgetId : appWidgetIds) {
            notifyAppWidgetViewDataChanged(appWidgetId, viewId);
        }
    }

    @Implementation
    protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
        // Only the large grid view counts; notifications for other view ids are not recorded.
        if (viewId == R.id.gridview_large) {
            reloaded.add(appWidgetId);
        }
    }
}
