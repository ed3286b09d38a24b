/*
 * Queries UserManager for the context: the BMode flag in a given user's UserInfo, and whether the
 * current user is a managed profile.
 */
package com.samsung.contacts.wrapper;

import android.content.Context;
import android.os.UserManager;

public class UserManagerWrapper {
    public static boolean isBMode(Context context, int userHandle) {
        return UserManager.get(context).getUserInfo(userHandle).isBMode();
    }

    public static boolean isManagedProfile(Context context) {
        return UserManager.get(context).isManagedProfile();
    }
}
