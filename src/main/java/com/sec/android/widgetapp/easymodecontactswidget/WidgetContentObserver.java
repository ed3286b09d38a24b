/*
 * Reacts to contact changes, or to a direct onChange call from the provider, by starting a
 * ContactLoadTask for its provider with an ObserverRefreshRunnable callback.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.secutil.Log;

class WidgetContentObserver extends ContentObserver {
    final FavoriteWidgetProviderBase provider;

    public WidgetContentObserver(FavoriteWidgetProviderBase provider, Handler handler) {
        // Change callbacks arrive on the thread of the Handler passed in.
        super(handler);
        this.provider = provider;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.secD("SeniorFavoriteWidgetProviderBase", "onChange() selfChange = " + selfChange);
        // The provider's context and database are read at each change, so their current values are
        // used rather than those at registration.
        WidgetContextHolder holder = new WidgetContextHolder();
        holder.context = provider.context;
        holder.dbControl = provider.database;
        holder.callback = new ObserverRefreshRunnable(this);
        new ContactLoadTask(provider).execute(holder);
    }
}
