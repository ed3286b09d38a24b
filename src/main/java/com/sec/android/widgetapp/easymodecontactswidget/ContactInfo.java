package com.sec.android.widgetapp.easymodecontactswidget;

final class ContactInfo {
    public long contactId = 0L;
    public String displayName = null;
    public String displayNamePrimary = null;
    public String lookupUri = null;
    public byte[] photo = null;
    /**
     * dataId starts at -1, while contactId starts at 0 as its unset value.
     */
    public long dataId = -1L;
    public String type = null;
}
