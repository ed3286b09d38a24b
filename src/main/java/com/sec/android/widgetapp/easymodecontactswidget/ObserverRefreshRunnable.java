/*
 * Callback that WidgetContentObserver passes to ContactLoadTask; when run, it tells every
 * SeniorFavoriteWidgetProviderLarge widget's grid that its collection data changed.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

class ObserverRefreshRunnable implements Runnable {
    final WidgetContentObserver observer;

    ObserverRefreshRunnable(WidgetContentObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        // Reaches the context through the observer's provider, so it uses whatever context that
        // provider last stored.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(observer.provider.context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(observer.provider.context, SeniorFavoriteWidgetProviderLarge.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.gridview_large);
    }
}
