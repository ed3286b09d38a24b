/*
 * Supplies the list factory for one favorites widget, taken from the intent's app widget id.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * RemoteView service for the favorites widget.
 */
public class SeniorWidgetRemoteViewLargeService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
            -1);
        // A missing id defaults to -1, so no factory is returned for it or for any other negative
        // id.
        if (widgetId < 0)
            return null;

        return new StackRemoteViewsFactory(getApplicationContext(), widgetId);
    }
}
