/*
 * Checks the widget's first placement. A widget is created through the shadow manager, and the
 * RemoteViews the provider last pushed are applied in a host view, as a launcher does; that binds
 * the grid's remote adapter. The test checks that the adapter's intent targets
 * SeniorWidgetRemoteViewLargeService. It then builds that service's factory from the same intent
 * and, with no favourite stored, expects display_count slots, each with the add layout.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Job 1: the launcher places the widget; its grid is bound to the views service, whose factory
 * shows display_count add slots while no favourite is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetPlacementTest {

    @Test
    public void placingWidgetBindsGridToViewsService() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int widgetId = widgets.createWidget(SeniorFavoriteWidgetProviderLarge.class,
                R.layout.grid_widget_main_large);

        // The launcher applies the provider's views in its host view, which binds the grid.
        Object info = ReflectionHelpers.<Map<Integer, Object>>getField(widgets, "widgetInfos").get(widgetId);
        // The shadow keeps each widget's info in its private widgetInfos map; lastRemoteViews
        // holds the views the provider last pushed for that widget.
        RemoteViews views = ReflectionHelpers.getField(info, "lastRemoteViews");
        // Applying the views inflates the grid and runs its remote-adapter binding, which sets
        // mRemoteAdapter.
        GridView grid = (GridView) views.apply(context, new AppWidgetHostView(context));
        RemoteViewsAdapter adapter = ReflectionHelpers.getField(grid, "mRemoteAdapter");
        Intent bound = adapter.getRemoteViewsServiceIntent();
        assertEquals(new ComponentName(context, SeniorWidgetRemoteViewLargeService.class),
                bound.getComponent());

        RemoteViewsService service = Robolectric.setupService(SeniorWidgetRemoteViewLargeService.class);
        // The factory is made from the bound intent, so it receives exactly the extras the
        // provider put there.
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(bound);
        factory.onCreate();
        // The expected count comes from resources, so the test follows whatever display_count is
        // configured.
        int count = context.getResources().getInteger(R.integer.display_count);
        assertEquals(count, factory.getCount());
        for (int i = 0; i < count; i++) {
            // With no favourite stored, every slot must use the add layout.
            assertEquals(R.layout.grid_widget_row_add, factory.getViewAt(i).getLayoutId());
        }
    }
}
