/*
 * Dialog button listener that, on any button, opens this app's system settings page for its
 * activity through PermissionUtil.openAppSettings.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * class to handle Application Settings from ClickListener
 */
final class AppSettingsClickListener implements DialogInterface.OnClickListener {

    final Activity activity;

    AppSettingsClickListener(final Activity act) {

        this.activity = act;
    }

    @Override
    public void onClick(final DialogInterface dialog,
            final int which) {

        PermissionUtil.openAppSettings(activity);
    }

}
