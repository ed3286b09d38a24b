/*
 * Builds the intent that opens a contact card from the widget: only the data URI is copied from
 * the source intent, and a non-empty CscFeature package string pins the target package.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.content.Intent;
import android.text.TextUtils;

import com.sec.android.app.CscFeature;

public class QuickContactIntents {
    public static Intent createQuickContactIntent(Intent sourceIntent) {
        Intent intent = new Intent("com.android.contacts.action.QUICK_CONTACT");

        String packageName = CscFeature.getInstance().getString("CscFeature_Contact_ReplacePackageAs");
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }

        intent.putExtra("is_easyfavoriteswidget", true);

        intent.setData(sourceIntent.getData());
        // NO_HISTORY keeps the card out of the back stack once left, and NEW_TASK lets it start
        // outside an activity task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
