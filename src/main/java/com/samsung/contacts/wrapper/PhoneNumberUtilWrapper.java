/*
 * Turns PhoneNumberUtil's MatchType result into plain ints; each constant holds the ordinal of the
 * MatchType of the same name.
 */
package com.samsung.contacts.wrapper;

import com.android.i18n.phonenumbers.PhoneNumberUtil;

public class PhoneNumberUtilWrapper {

    /**
     * Ordinals follow the enum's declaration order, so these values change if MatchType is
     * reordered.
     */
    public static int NOT_A_NUMBER = PhoneNumberUtil.MatchType.NOT_A_NUMBER.ordinal();

    public static int NO_MATCH = PhoneNumberUtil.MatchType.NO_MATCH.ordinal();

    public static int EXACT_MATCH = PhoneNumberUtil.MatchType.EXACT_MATCH.ordinal();

    public static int NSN_MATCH = PhoneNumberUtil.MatchType.NSN_MATCH.ordinal();

    public static int SHORT_NSN_MATCH = PhoneNumberUtil.MatchType.SHORT_NSN_MATCH.ordinal();

    public static int isNumberMatch(String number1, String number2) {
        PhoneNumberUtil.MatchType ret = PhoneNumberUtil.getInstance().isNumberMatch(
                number1, number2);

        // The case labels name MatchType constants, while each return resolves to this class's int
        // field of the same name; any result not listed falls through to -1.
        switch (ret) {
            case NOT_A_NUMBER:
                return NOT_A_NUMBER;
            case NO_MATCH:
                return NO_MATCH;
            case SHORT_NSN_MATCH:
                return SHORT_NSN_MATCH;
            case NSN_MATCH:
                return NSN_MATCH;
            case EXACT_MATCH:
                return EXACT_MATCH;
            default:
                break;
        }

        return -1;
    }
}
