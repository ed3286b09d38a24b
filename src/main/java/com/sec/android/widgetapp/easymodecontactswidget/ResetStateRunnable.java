/*
 * Posted by the Large provider with a 700 ms delay after a locale or configuration change; when
 * run, it refreshes every Large widget's grid and clears the shared change flags.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

class ResetStateRunnable implements Runnable {
    final FavoriteWidgetProviderBase provider;

    ResetStateRunnable(FavoriteWidgetProviderBase provider) {
        this.provider = provider;
    }

    @Override
    public void run() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(provider.context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(provider.context, SeniorFavoriteWidgetProviderLarge.class));

        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.gridview_large);
        if (FavoriteWidgetProviderBase.localeChanged) {
            FavoriteWidgetProviderBase.localeChanged = false;
        }
        if (FavoriteWidgetProviderBase.configChanged) {
            FavoriteWidgetProviderBase.configChanged = false;
        }
        // Clearing refreshScheduled last lets the next locale or configuration broadcast schedule
        // another refresh.
        FavoriteWidgetProviderBase.refreshScheduled = false;
    }
}
