/*
 * Holds a shared, mutable restricted flag and the normal add-image drawable id.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

public class EasyContactsAddImage {
    public static boolean restricted = false;

    public static int getAddNormalImage() {
        return R.drawable.easy_contacts_img_add_normal;
    }
}
