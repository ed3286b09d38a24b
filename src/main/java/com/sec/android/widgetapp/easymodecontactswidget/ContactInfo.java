package com.sec.android.widgetapp.easymodecontactswidget;

final class ContactInfo {
    public long contactId = 0L;
    public String displayName = null;
    public String displayNameAlt = null;
    public String type = null;
    public byte[] photo = null;
    /**
     * rawContactId starts at -1, while contactId starts at 0 as its unset value.
     */
    public long rawContactId = -1L;
    public String lookupUri = null;
}
