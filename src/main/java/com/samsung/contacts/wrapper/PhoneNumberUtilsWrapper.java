/*
 * Static pass-throughs to three PhoneNumberUtils methods: strict comparison of two numbers, the
 * LTN match length for a context, and the LTN special-number test.
 */
package com.samsung.contacts.wrapper;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

public class PhoneNumberUtilsWrapper {

    public static boolean compareStrictly(String number1, String number2) {
        return PhoneNumberUtils.compareStrictly(number1, number2);
    }

    public static int getLTNContactsMatchLength(Context context) {
        return PhoneNumberUtils.getLTNContactsMatchLength(context);
    }

    public static boolean isLTNSpecialNumber(String number) {
        return PhoneNumberUtils.isLTNSpecialNumber(number);
    }
}
