/*
 * Static pass-throughs that expose a Context's base package name, the File behind a named
 * shared-preferences set, and the context's user id.
 */
package com.samsung.contacts.wrapper;

import android.content.Context;

import java.io.File;

public class ContextSecWrapper {

    public static String getBasePackageName(Context context) {
        return context.getBasePackageName();
    }

    public static File getSharedPrefsFile(Context context, String name) {
        return context.getSharedPrefsFile(name);
    }

    public static int getUserId(Context context) {
        return context.getUserId();
    }
}
