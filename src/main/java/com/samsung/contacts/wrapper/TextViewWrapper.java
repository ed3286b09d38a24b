/*
 * Static pass-through that returns the text a TextView exposes for accessibility.
 */
package com.samsung.contacts.wrapper;

import android.widget.TextView;

public class TextViewWrapper {
    public static CharSequence getTextForAccessibility(TextView view) {
        return view.getTextForAccessibility();
    }
}
