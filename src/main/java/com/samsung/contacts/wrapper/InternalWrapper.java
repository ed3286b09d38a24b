/*
 * Gathers constants in one place: DatePicker and cancel are read from the platform's internal and
 * public R classes, while every other field is a fixed literal rather than a lookup.
 */
package com.samsung.contacts.wrapper;

public class InternalWrapper {

    public static final int[] DatePicker = com.android.internal.R.styleable.DatePicker;
    public static final int ContactsDataKind_detailColumn = 3;
    public static final int ContactsDataKind_summaryColumn = 2;
    public static final int ContactsDataKind_mimeType = 1;
    public static final int DatePicker_endYear = 2;
    public static final int DatePicker_startYear = 1;
    public static final int date_time_set = 17040334;
    public static final int mainbg_pattern_mainarea = 17302891;
    public static final int cancel = android.R.string.cancel;
}
