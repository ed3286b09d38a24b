/*
 * Static pass-through that reports whether the given Activity is currently resumed.
 */
package com.samsung.contacts.wrapper;

import android.app.Activity;

public class ActivityWrapper {

    public static boolean isResumed(Activity activity) {
        return activity.isResumed();
    }
}
