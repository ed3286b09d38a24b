/*
 * Static pass-through that returns the operation type reported by a ContentProviderOperation.
 */
package com.samsung.contacts.wrapper;

import android.content.ContentProviderOperation;

public class ContentProviderOperationWrapper {

    public static int getType(ContentProviderOperation operation) {
        return operation.getType();
    }
}
