/*
 * Contacts permission screen built on PermissionRequestActivityBase that only ever asks for
 * READ_CONTACTS. The static helper passes that list, this class, and the caller's request code and
 * description to startPermissionActivity, and returns its result.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.Manifest;
import android.app.Activity;

public class RequestPermissionsActivity extends PermissionRequestActivityBase {

    private static final String[] contactPermissions = {
        Manifest.permission.READ_CONTACTS,
        };

    /**
     * Starts the request permission activity for contacts if needed
     */
    public static boolean requestPermissionIfNeeded(Activity activity, int requestCode,
            String actionDescription) {

        return startPermissionActivity(activity, contactPermissions, RequestPermissionsActivity.class, requestCode,
                actionDescription);
    }

    @Override
    protected String[] getRequiredPermissions() {
        // Both overrides return the same array instance, so the required and requested permissions
        // are always identical.
        return contactPermissions;
    }

    @Override
    protected String[] getPermissionsToRequest() {
        return contactPermissions;
    }
}
