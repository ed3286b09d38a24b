/*
 * Static pass-through that hands the string array to TwNumberPicker.setDisplayedValues on the
 * given picker.
 */
package com.samsung.contacts.wrapper;

import com.sec.android.touchwiz.widget.TwNumberPicker;

public class TwNumberPickerWrapper {
    public static void setDisplayedValues(TwNumberPicker picker, String[] displayedValues) {
        picker.setDisplayedValues(displayedValues);
    }
}
