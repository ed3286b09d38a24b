package com.sec.android.widgetapp.easymodecontactswidget;

import android.content.Context;

/**
 *  Class to hold context, database control and callback
 */
final class WidgetContextHolder {
    /**
     * context
     */
    Context context;
    /**
     * database control
     */
    FavoriteDbControl dbControl;
    /**
     * callback
     */
    Runnable callback;
}
