/*
 * Callback for the first-run contact load started in onUpdate; when run, it tells every
 * SeniorFavoriteWidgetProviderLarge widget's grid to reload its collection data.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

class UpdateWidgetRunnable implements Runnable {
    final FavoriteWidgetProviderBase provider;

    UpdateWidgetRunnable(FavoriteWidgetProviderBase provider) {
        this.provider = provider;
    }

    @Override
    public void run() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(provider.context);
        // Ids are looked up when the runnable runs, so widgets added after the load began are
        // included.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(provider.context, SeniorFavoriteWidgetProviderLarge.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.gridview_large);
    }
}
