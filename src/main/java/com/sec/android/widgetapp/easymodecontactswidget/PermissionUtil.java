/*
 * Runtime-permission helpers: a check of one permission, a guarded query of whether the user
 * revoked it with the fixed flag, and a dialog that lists needed permissions and leads to the
 * app's settings page. The dialog wires its controls to the small listener classes. Cancel and
 * back-key cancel finish the activity only when finishActivity is true, while the positive button
 * calls openAppSettings, which starts the settings screen for a result.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.secutil.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.contacts.wrapper.PackageManagerWrapper;

import java.util.ArrayList;

/**
 * Permission Utils
 */
public class PermissionUtil {

    /**
     * show permission popup
     */
    public static AlertDialog showPermissionDialog(Activity activity, int mode, String appName,
            ArrayList permissionsArray, boolean finishActivity) {

        PermissionListAdapter permissionListAdapter = new PermissionListAdapter(activity,
                R.layout.permission_list_item, permissionsArray);

        LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(
                        R.layout.permission_list_body, null);

        TextView body = (TextView) layout.findViewById(R.id.permission_body);
        ListView list = (ListView) layout.findViewById(R.id.permission_list);

        String showPermissionText = "";
        // Mode 0 picks the whole-app wording; any other value picks the per-function wording, and
        // both are formatted with appName.
        if (mode == 0) {
        showPermissionText = activity.getString(R.string.permission_popup_app,
                appName);
        } else {
        showPermissionText = activity.getString(R.string.permission_popup_function,
                appName);
        }

        body.setText(showPermissionText);
        list.setAdapter(permissionListAdapter);
        // Disabling the list makes it display-only, so its rows cannot be tapped.
        list.setEnabled(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layout);
        builder.setNegativeButton(R.string.cancel, new FinishOnClickListener(finishActivity, activity));
        builder.setPositiveButton(R.string.menu_settings, new AppSettingsClickListener(activity));
        builder.setOnCancelListener(new FinishOnCancelListener(finishActivity, activity));

        AlertDialog dialog = builder.create();
        // Outside taps do not dismiss the dialog, so it closes only through its two buttons or a
        // back-key cancel, each handled by one of the three listeners.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The dialog is already showing when returned, so callers can keep it to dismiss later.
        return dialog;
    }

    public static boolean hasPermission(Context context, String permission) {
        Log.secD("RuntimePermissions - PermissionsUtil",
                "" + context.checkSelfPermission(permission));
        // checkSelfPermission is called twice: once for the log line and once for the result.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * check whether the permission was revoked by the user with the fixed flag
     */
    public static boolean isPermissionRevokedByUser(Context context, String permission,
            String packageName) {
        boolean isRevoked = false;

        try {
            // On a framework without this method, the NoSuchMethodError is caught and the result
            // stays false, so the permission counts as not revoked with the fixed flag.
            isRevoked = PackageManagerWrapper.isPermissionRevokedByUserFixed(
                    context, permission, packageName);
        } catch (NoSuchMethodError nme) {
        nme.printStackTrace();
        Log.secD("RuntimePermissions - PermissionsUtil", "No virtual method" +
                " isPermissionRevokedByUserFixed in framework");
            isRevoked = false;
        }
        return isRevoked;
    }

    /**
     * open Application setting's app info
     */
    static void openAppSettings(Activity activity) {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        try {
            // The request code from PermissionRequestActivityBase lets the activity recognise the
            // return from settings in onActivityResult. If no activity handles the intent, a
            // warning is logged and nothing else happens.
            activity.startActivityForResult(i, PermissionRequestActivityBase.settingsRequestCode);
        } catch (ActivityNotFoundException e) {
            Log.w("RuntimePermissions - PermissionsUtil",
                    "No app can handle android.intent.action.MANAGE_APP_PERMISSIONS");
        }
    }
}
