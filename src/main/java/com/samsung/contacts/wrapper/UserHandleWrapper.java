/*
 * Static pass-throughs that return the calling user's id and this process's own user id from
 * UserHandle.
 */
package com.samsung.contacts.wrapper;

import android.os.UserHandle;

public class UserHandleWrapper {
    public static final int getCallingUserId() {
        return UserHandle.getCallingUserId();
    }

    public static final int myUserId() {
        return UserHandle.myUserId();
    }
}
