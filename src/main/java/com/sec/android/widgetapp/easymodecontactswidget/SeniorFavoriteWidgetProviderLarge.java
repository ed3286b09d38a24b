package com.sec.android.widgetapp.easymodecontactswidget;

/**
 * Widget provider class for the favorites widget.
 */
public class SeniorFavoriteWidgetProviderLarge extends FavoriteWidgetProviderBase {

}
