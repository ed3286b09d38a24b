/*
 * Drives the add-favourite flow end to end under Robolectric, using the helpers inherited from
 * WidgetTestSupport. Tapping an empty slot starts SeniorContactSelector, whose dialog item 0
 * creates a contact and item 1 picks one. Either choice opens SeniorAddDialogActivity, which
 * starts an insert or pick for a result. A RESULT_OK reply makes it store a favourite row, ask for
 * a grid reload and finish. Other tests cover the tap debounce, cancelling, a launcher mode
 * broadcast and backing out of the dialog.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Jobs 3, 4 and 5: adding a favourite by selecting or creating a contact, and cancelling. */
public class AddContactTest extends WidgetTestSupport {

    /** Taps the empty slot and picks the dialog's item; returns the add activity it starts. */
    private SeniorAddDialogActivity chooseInDialog(int widgetId, int position, int item) {
        // The slot tap goes through the widget's broadcast path, and the selector intent is then
        // read off the application context.
        tapSlot(widgetId, position);
        Intent selectorIntent = shadowOf(context).getNextStartedActivity();
        assertEquals(SeniorContactSelector.class.getName(), selectorIntent.getComponent().getClassName());
        // The selector has to be built from the captured intent, because Robolectric does not
        // launch started activities by itself.
        Activity selector = Robolectric.buildActivity(SeniorContactSelector.class, selectorIntent).setup().get();
        // Item 0 leads to creating a contact and item 1 to picking an existing one, as the tests
        // below use them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // The add activity is started by the selector, so its intent comes from the selector's
        // shadow, not the context's.
        Intent addIntent = shadowOf(selector).getNextStartedActivity();
        return Robolectric.buildActivity(SeniorAddDialogActivity.class, addIntent).setup().get();
    }

    @Test
    public void selectingContactStoresItAndShowsItsName() {
        grantContacts();
        // A second contact is added first so the stored row must come from the id in the returned
        // URI, not from the first contact.
        addContact("Ann", "Lee", "0101", Phone.TYPE_HOME);
        long contactId = addContact("Bob", "Kim", "0102", Phone.TYPE_MOBILE);
        SystemProperties.set("CscFeature_Contact_ReplacePackageAs", "com.example.contacts");
        int widgetId = placeWidget();

        SeniorAddDialogActivity add = chooseInDialog(widgetId, 2, 1);
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("com.example.contacts", pick.intent.getPackage());
        Uri lookupUri = Uri.parse("content://com.android.contacts/contacts/lookup/bob/" + contactId);
        // Delivers a lookup URI that ends with the contact id, as a contacts app would return it.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(lookupUri));

        Cursor row = favorites();
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(contactId, row.getLong(row.getColumnIndex("contact_id")));
        // Here the test expects the stored raw contact id to equal the contact id.
        assertEquals(contactId, row.getLong(row.getColumnIndex("raw_contact_id")));
        assertEquals("Bob Kim", row.getString(row.getColumnIndex("display_name_primary")));
        // display_name holds the family-first form, while display_name_primary holds the
        // given-first form.
        assertEquals("Kim, Bob", row.getString(row.getColumnIndex("display_name")));
        assertEquals("Mobile", row.getString(row.getColumnIndex("type")));
        assertEquals(lookupUri.toString(), row.getString(row.getColumnIndex("lookup_uri")));
        assertEquals(2, row.getInt(row.getColumnIndex("position")));
        // A photo blob is stored even though the contact was added without a photo.
        assertNotNull(row.getBlob(row.getColumnIndex("photo")));
        row.close();
        assertTrue(add.isFinishing());
        // The reload is seen through GridReloadRecorder, which the support class must have
        // installed.
        assertTrue(GridReloadRecorder.reloaded.contains(widgetId));
        assertEquals("Bob Kim", nameAt(widgetId, 2).toString());
    }

    @Test
    public void secondAddTapWithinHalfSecondIsIgnored() {
        int widgetId = placeWidget();
        tapSlot(widgetId, 0);
        assertNotNull(shadowOf(context).getNextStartedActivity());
        tapSlot(widgetId, 1);
        // A second tap within the same half second starts nothing.
        assertNull(shadowOf(context).getNextStartedActivity());
        // Advancing the main looper 500 ms lets the guard clear, after which a tap starts the
        // selector again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tapSlot(widgetId, 1);
        assertNotNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void creatingContactStoresIt() {
        grantContacts();
        addContact("Ann", "Lee", "0101", Phone.TYPE_HOME);
        int widgetId = placeWidget();

        SeniorAddDialogActivity add = chooseInDialog(widgetId, 0, 0);
        ShadowActivity.IntentForResult insert = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSERT, insert.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, insert.intent.getType());
        // Both extras must be true so the contact editor finishes after saving and knows it was
        // opened from the widget.
        assertTrue(insert.intent.getBooleanExtra("finishActivityOnSaveCompleted", false));
        assertTrue(insert.intent.getBooleanExtra("from_easy_widget", false));

        // The contact is created while the insert is pending, and its plain contacts/<id> URI is
        // returned rather than a lookup URI.
        long created = addContact("Cid", "Roe", "0103", Phone.TYPE_WORK);
        shadowOf(add).receiveResult(insert.intent, Activity.RESULT_OK, new Intent()
                .setData(Uri.parse("content://com.android.contacts/contacts/" + created)));
        assertEquals("Cid Roe", nameAt(widgetId, 0).toString());
    }

    @Test
    public void cancelledPickAddsNothing() {
        grantContacts();
        int widgetId = placeWidget();
        SeniorAddDialogActivity add = chooseInDialog(widgetId, 0, 1);
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        // A cancelled pick with no data must finish the activity without writing a favourite row.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(add.isFinishing());
        assertEquals(0, favorites().getCount());
    }

    @Test
    public void launcherModeChangeClosesAddActivity() {
        grantContacts();
        int widgetId = placeWidget();
        SeniorAddDialogActivity add = chooseInDialog(widgetId, 0, 1);
        context.sendBroadcast(new Intent("com.android.launcher.action.SOMETHING_ELSE"));
        // Broadcasts are delivered on the main looper under Robolectric, so it is idled before
        // each check.
        shadowOf(Looper.getMainLooper()).idle();
        // An unrelated launcher action leaves the activity running; only EASY_MODE_CHANGE finishes
        // it.
        assertFalse(add.isFinishing());
        context.sendBroadcast(new Intent("com.android.launcher.action.EASY_MODE_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(add.isFinishing());
    }

    @Test
    public void backOnDialogFadesDimAndFinishes() {
        grantContacts();
        int widgetId = placeWidget();
        tapSlot(widgetId, 0);
        Activity selector = Robolectric.buildActivity(SeniorContactSelector.class,
                shadowOf(context).getNextStartedActivity()).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // cancel() takes the same path as the Back key on the dialog.
        dialog.cancel();
        // Idling one second lets the work posted after cancelling run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        assertTrue(selector.isFinishing());
        // Backing out must finish the selector without starting the add activity.
        assertNull(shadowOf(selector).getNextStartedActivity());
    }
}
