package com.sec.android.widgetapp.easymodecontactswidget;

/**
 * Holds one contact's fields. -1 marks a raw contact or photo id that is not set.
 */
final class ContactData {
    public long contactId = 0;
    public long rawContactId = -1;
    public String displayName = null;
    public String displayNameAlt = null;
    public byte[] photo = null;
    public String lookupKey = null;
    public long photoId = -1;
    public long photoFileId = -1;
    public String accountType = null;
}
