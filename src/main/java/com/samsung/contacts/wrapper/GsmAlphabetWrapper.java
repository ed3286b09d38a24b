/*
 * Wraps two GsmAlphabet calls: packing a string into GSM 8-bit bytes, and checking each character
 * against countGsmSeptets.
 */
package com.samsung.contacts.wrapper;

import com.android.internal.telephony.EncodeException;
import com.android.internal.telephony.GsmAlphabet;

public class GsmAlphabetWrapper {

    public static byte[] stringToGsm8BitPacked(String s) {
        return GsmAlphabet.stringToGsm8BitPacked(s);
    }

    /**
     * The result is false at the first character whose count throws EncodeException, and true
     * otherwise, including for empty input.
     */
    public static boolean countGsmSeptets(CharSequence s, boolean use7bitOnly) {
        try {
            int septetCounter = 0;
            for (int i = 0; i < s.length(); i++) {
                septetCounter += GsmAlphabet.countGsmSeptets(s.charAt(i), use7bitOnly);
            }
            return true;
        } catch (EncodeException e) {
            return false;
        }
    }
}
