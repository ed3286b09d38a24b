package com.sec.android.widgetapp.easymodecontactswidget;

/**
 * Holds one favorite's fields. -1 marks a raw contact id, position or widget id that is not set.
 */
final class ContactData {
    public long contactId = 0;
    public long rawContactId = -1;
    public String displayName = null;
    public String displayNameAlt = null;
    public byte[] photo = null;
    public String lookupKey = null;
    public long position = -1;
    public long widgetId = -1;
    public String lookupUri = null;
}
