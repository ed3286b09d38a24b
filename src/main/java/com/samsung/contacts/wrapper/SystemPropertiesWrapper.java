/*
 * Static pass-throughs that read SystemProperties; the overloads taking def return that default
 * when the key gives no usable value.
 */
package com.samsung.contacts.wrapper;

import android.os.SystemProperties;

public class SystemPropertiesWrapper {
    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }
}
