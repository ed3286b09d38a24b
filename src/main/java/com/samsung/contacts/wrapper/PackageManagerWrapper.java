/*
 * Asks the context's PackageManager whether the named permission is flagged revoked-by-user-fixed
 * for the given package.
 */
package com.samsung.contacts.wrapper;

import android.content.Context;

public class PackageManagerWrapper {
    public static boolean isPermissionRevokedByUserFixed(Context context, String permName,
            String packageName) {
        return context.getPackageManager().isPermissionRevokedByUserFixed(permName, packageName);
    }
}
