/*
 * Static helpers that look up the TelephonyManager system service on every call and forward one
 * query each; setIsSelecttelecomDF writes a static TelephonyManager field instead.
 */
package com.samsung.contacts.wrapper;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyManagerWrapper {
    public static String getIsimImpi(Context context) {
        return
                ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getIsimImpi();
    }

    public static int getCurrentPhoneType(Context context) {
        return
            ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE))
            .getCurrentPhoneType();
    }

    /**
     * The subscription argument is passed straight to getSimState as its index.
     */
    public static int getSimStatus(Context context, int subscription) {
        return
                ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE))
                .getSimState(subscription);
    }

    /**
     * The number comes from getLine1NumberForSubscriber for whatever subid is passed; the method
     * name does not narrow which subscription it reads.
     */
    public static String getSim2ProfileNum(Context context, int subid) {
        return
                ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE))
                .getLine1NumberForSubscriber(subid);
    }

    public static boolean getSdnAvailable(Context context) {
        return
                ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE))
                .getSdnAvailable();
    }

    /**
     * Sets a process-wide static, so every reader of TelephonyManager.isSelecttelecomDF in this
     * process sees the new value.
     */
    public static void setIsSelecttelecomDF(boolean eFIsSelecttelecomDF) {
        TelephonyManager.isSelecttelecomDF = eFIsSelecttelecomDF;
    }
}
