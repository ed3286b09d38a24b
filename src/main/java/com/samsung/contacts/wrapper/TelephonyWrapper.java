/*
 * Forwards all five arguments unchanged to Telephony.Threads.getOrCreateThreadId, slot id and
 * silent mode included, and returns the thread id it gives back.
 */
package com.samsung.contacts.wrapper;

import android.content.Context;
import android.provider.Telephony;

import java.util.Set;

public class TelephonyWrapper {

    public static long getOrCreateThreadId(Context context, Set<String> recipients,
            boolean allowQuery, int slotId, int silentMode) {
        return Telephony.Threads.getOrCreateThreadId(context, recipients, allowQuery,
                slotId, silentMode);

    }
}
