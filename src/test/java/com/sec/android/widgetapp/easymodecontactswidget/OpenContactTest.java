/*
 * Taps filled slots with tapAndStart, which broadcasts the slot's fill-in intent and builds the
 * QuickContactLauncherActivity that the tap starts. The tests check the QUICK_CONTACT intent that
 * this activity starts, the data URI it is given, and that the activity finishes whether or not a
 * contacts app is there to handle the intent.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 6: a tap on a filled slot opens the contact's quick contact card. */
public class OpenContactTest extends WidgetTestSupport {

    @Test
    public void tapOnFilledSlotOpensQuickContact() {
        grantContacts();
        int widgetId = placeWidget();
        // Slot 1 stores a lookup URI and slot 3 stores none, so the two ways of building the
        // contact URI are both covered.
        addFavorite(widgetId, 1, 7, "Ann Lee", "content://com.android.contacts/contacts/lookup/ann/7");
        addFavorite(widgetId, 3, 8, "Bob Kim", null);

        Activity launcher = tapAndStart(widgetId, 1, QuickContactLauncherActivity.class);
        Intent quick = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.android.contacts.action.QUICK_CONTACT", quick.getAction());
        // The stored lookup URI is kept and skip_display_name_lookup=true is appended as a query
        // parameter.
        assertEquals(Uri.parse("content://com.android.contacts/contacts/lookup/ann/7"
                + "?skip_display_name_lookup=true"), quick.getData());
        assertTrue(launcher.isFinishing());

        quick = shadowOf(tapAndStart(widgetId, 3, QuickContactLauncherActivity.class)).getNextStartedActivity();
        // With no lookup URI the data falls back to the Contacts URI with contact id 8 appended.
        assertEquals(Uri.parse("content://com.android.contacts/contacts/8"), quick.getData());
    }

    @Test
    public void missingContactsAppShowsToast() {
        grantContacts();
        // With activity checks on, startActivity fails when no activity resolves the intent, so no
        // QUICK_CONTACT handler exists; a toast is expected and nothing is started.
        shadowOf(context).checkActivities(true);
        int widgetId = placeWidget();
        addFavorite(widgetId, 0, 7, "Ann Lee", null);
        Activity launcher = tapAndStart(widgetId, 0, QuickContactLauncherActivity.class);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals(context.getString(R.string.quickcontact_missing_app), ShadowToast.getTextOfLatestToast());
        assertTrue(launcher.isFinishing());
    }
}
