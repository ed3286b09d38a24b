/*
 * Puts the first call-capable phone account into an intent's phone-account extra; if the account
 * list is empty, get(0) throws IndexOutOfBoundsException.
 */
package com.samsung.contacts.wrapper;

import android.content.Intent;
import android.telecom.TelecomManager;

public class PhoneAccountHandleWrapper {

    public static void intentPutExtra(TelecomManager tm, Intent intent) {
        intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, tm
                .getCallCapablePhoneAccounts().get(0));
    }
}
