/*
 * Runs a runtime-permission detour before another activity: a caller hands its own intent to
 * startPermissionActivity, which starts a subclass of this activity and finishes the caller. The
 * subclass supplies the permissions to ask for and the subset that must be granted; this base
 * requests the requestable ones from the system, shows a PermissionUtil dialog for the rest, and
 * relaunches the saved intent once the required ones are granted. The request code and dialog
 * message travel through static fields set before the activity starts, so they hold whatever the
 * latest startPermissionActivity call stored.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Trace;
import android.util.secutil.Log;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class PermissionRequestActivityBase extends Activity {
    /**
     * Set when the dialog was visible at the last save or resume, so onResume rechecks permissions
     * when the user comes back.
     */
    private boolean dialogWasShowing;
    private String dialogShowingKey;
    private static String dialogMessage;
    private static int pendingRequestCode;
    /**
     * onActivityResult acts only on results carrying this code, 99, and then rechecks the required
     * permissions.
     */
    public static int settingsRequestCode;
    private Intent previousIntent;
    private AlertDialog permissionDialog;

    static {
        PermissionRequestActivityBase.settingsRequestCode = 99;
    }

    public PermissionRequestActivityBase() {
        super();
        this.dialogShowingKey = "is_dialog_showing";
        this.dialogWasShowing = false;
    }

    /**
     * Returns false and does nothing when the permissions are already held; otherwise stores the
     * code and message statically, starts cls with the caller's intent under "previous_intent",
     * finishes the caller and returns true.
     */
    public static boolean startPermissionActivity(Activity targetActivity, String[] requiredPermissions,
            Class<?> cls, int requestCode, String message) {
        Log.secD("RuntimePermissions - RequestPermissionsActivityBase", "startPermissionActivity");
        if (RequestPermissionsActivity.hasPermissions(targetActivity, requiredPermissions)) {
            return false;
        }
        PermissionRequestActivityBase.pendingRequestCode = requestCode;
        PermissionRequestActivityBase.dialogMessage = message;
        Intent intent = new Intent(targetActivity, cls);
        intent.putExtra("previous_intent", targetActivity.getIntent());
        targetActivity.startActivity(intent);
        targetActivity.finish();
        return true;
    }

    /**
     * An empty array yields true; the trace section is closed in finally even if a check throws.
     */
    protected static boolean hasPermissions(Context context, String[] requiredPermissions) {
        Trace.beginSection("hasPermission");
        Log.secD("RuntimePermissions - RequestPermissionsActivityBase", "hasPermissions");
        try {
            boolean result = true;
            for (String permission : requiredPermissions) {
                // The first missing permission stops the scan.
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.secD("RuntimePermissions - RequestPermissionsActivityBase", "hasPermissions false - " + permission);
                    result = false;
                    break;
                }
            }
            if (result) {
                Log.secD("RuntimePermissions - RequestPermissionsActivityBase", "hasPermissions true");
            }
            return result;
        } finally {
            Trace.endSection();
        }
    }

    private boolean isPermissionRequired(String permission) {
        Log.secD("RuntimePermissions - RequestPermissionsActivityBase", "isPermissionRequired : " + permission);
        return Arrays.asList(getRequiredPermissions()).contains(permission);
    }

    /**
     * Only denials of permissions listed by getRequiredPermissions count: requesting {A, B} with
     * only A required and results {granted, denied} still returns true.
     */
    private boolean isAllGranted(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && isPermissionRequired(permissions[i])) {
                Log.secD("RuntimePermissions - RequestPermissionsActivityBase", "isAllGranted false");
                return false;
            }
        }
        Log.secD("RuntimePermissions - RequestPermissionsActivityBase", "isAllGranted true");
        return true;
    }

    /**
     * setFlags replaces every flag the saved intent had with FLAG_ACTIVITY_NO_ANIMATION, and
     * overridePendingTransition after finish also suppresses this activity's exit animation.
     */
    private void relaunchPreviousIntent() {
        previousIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(previousIntent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Splits the still-missing permissions: those PermissionUtil.isPermissionRevokedByUser reports
     * go to the dialog instead of being asked again, and the rest go to the system prompt with
     * request code 1.
     */
    private void requestMissingPermissions() {
        Trace.beginSection("requestPermissions");
        Log.secD("RuntimePermissions - RequestPermissionsActivityBase", "requestPermissions");
        try {
            ArrayList<String> requestablePermissions = new ArrayList<String>();
            ArrayList<String> revokedPermissions = new ArrayList<String>();

            String[] permissionsArray = getPermissionsToRequest();
            for (String permission : permissionsArray) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    if (PermissionUtil.isPermissionRevokedByUser(getApplicationContext(), permission, getPackageName()))
                        revokedPermissions.add(permission);
                    else
                        requestablePermissions.add(permission);
                }
            }

            if (requestablePermissions.size() != 0) {
                requestPermissions(requestablePermissions.toArray(new String[requestablePermissions.size()]), 1);
            } else {
                if (revokedPermissions.size() == 0) {
                    // Reaching here with nothing to request or show means the activity started
                    // although every permission was held.
                    throw new RuntimeException("Request permission activity was " + "called even though all permissions are satisfied.");
                }
                permissionDialog = PermissionUtil.showPermissionDialog(this, pendingRequestCode, dialogMessage, revokedPermissions, true);
            }
        } finally {
            Trace.endSection();
        }
    }

    protected abstract String[] getPermissionsToRequest();

    protected abstract String[] getRequiredPermissions();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (settingsRequestCode == requestCode) {
            if (hasPermissions(this, getRequiredPermissions()))
                relaunchPreviousIntent();
            else
                requestMissingPermissions();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the "previous_intent" extra that startPermissionActivity adds; starting this
        // activity without extras leaves getExtras null.
        previousIntent = (Intent) getIntent().getExtras().get("previous_intent");
        // A fresh start asks for permissions; a recreated activity only restores whether the
        // dialog was showing and lets onResume decide.
        if (savedInstanceState == null)
            requestMissingPermissions();
        else
            dialogWasShowing = savedInstanceState.getBoolean(dialogShowingKey);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.secD("RuntimePermissions - RequestPermissionsActivityBase", "onRequestPermissionsResult");
        // A null or empty permissions array, as an interrupted request delivers, ends the activity
        // without relaunching.
        if (permissions != null && permissions.length > 0 && isAllGranted(permissions, grantResults))
            relaunchPreviousIntent();
        else
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A dialog still visible on resume is dismissed and recorded, then permissions are
        // rechecked: still missing means a new request or dialog, all granted means the activity
        // just finishes.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            dialogWasShowing = true;
        }

        if (dialogWasShowing) {
            if (!hasPermissions(this, getRequiredPermissions()))
                requestMissingPermissions();
            else
                finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is written only when a dialog exists; otherwise onCreate reads the default
        // false.
        if (permissionDialog != null)
            outState.putBoolean(dialogShowingKey, permissionDialog.isShowing());
    }
}
