/*
 * Checks the READ_CONTACTS gate. Without the permission, the selector and the quick contact
 * launcher finish at once and start RequestPermissionsActivity, passing their own intent as
 * "previous_intent". Granting relaunches that intent and denying finishes without a relaunch. When
 * the denial is user-fixed, no system request is made; a dialog names the contacts group instead.
 * Its positive button opens the app's details in Settings with request code 99, and each return
 * from Settings checks the permission again. The last test shows that a contact change seen
 * without the permission leaves stored favourites untouched.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import static android.Manifest.permission.READ_CONTACTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 15: READ_CONTACTS is asked for before the selector or a quick contact opens. */
public class PermissionTest extends WidgetTestSupport {
    /**
     * Widget 3 and position 1 are arbitrary; the position extra is checked after the relaunch to
     * show that the relaunch carries the original intent's extras.
     */
    private Intent selectorIntent() {
        return new Intent(context, SeniorContactSelector.class)
                .putExtra("appWidgetId", 3).putExtra("position", 1);
    }

    /** Opens the activity without the permission; returns the permission activity it starts. */
    private RequestPermissionsActivity askFrom(Class<? extends Activity> cls, Intent intent) {
        // setup() runs the caller through resume; it must already be finishing and have started
        // the permission activity.
        Activity caller = Robolectric.buildActivity(cls, intent).setup().get();
        assertTrue(caller.isFinishing());
        Intent ask = shadowOf(caller).getNextStartedActivity();
        assertEquals(RequestPermissionsActivity.class.getName(), ask.getComponent().getClassName());
        // Only the component is compared, so the carried intent identifies which activity to
        // relaunch.
        assertEquals(intent.getComponent(), ask.<Intent>getParcelableExtra("previous_intent").getComponent());
        // Built from the intent the caller started, so at setup it makes the system request or
        // shows the dialog on its own.
        return Robolectric.buildActivity(RequestPermissionsActivity.class, ask).setup().get();
    }

    /**
     * The denial fixed by the user. SDK 35's framework carries no label for the contacts group,
     * so the group is given a framework string of the test's choosing; the dialog must show it.
     */
    private void fixDenial() {
        // Registers the contacts group under "android" with a label of
        // android.R.string.unknownName, so the dialog's row can resolve a label.
        PermissionGroupInfo contacts = new PermissionGroupInfo();
        contacts.name = Manifest.permission_group.CONTACTS;
        contacts.packageName = "android";
        contacts.labelRes = android.R.string.unknownName;
        shadowOf(context.getPackageManager()).addPermissionGroupInfo(contacts);
        // FLAG_PERMISSION_USER_FIXED is what the vendor isPermissionRevokedByUserFixed checks for
        // the current user, making the denial count as fixed.
        context.getPackageManager().updatePermissionFlags(READ_CONTACTS, context.getPackageName(),
                PackageManager.FLAG_PERMISSION_USER_FIXED, PackageManager.FLAG_PERMISSION_USER_FIXED,
                Process.myUserHandle());
    }

    @Test
    public void grantingRelaunchesSelector() {
        RequestPermissionsActivity ask = askFrom(SeniorContactSelector.class, selectorIntent());
        // The shadow records the code and permissions passed to requestPermissions, so the result
        // can be fed back with matching values.
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        assertEquals(READ_CONTACTS, request.requestedPermissions[0]);

        // The shadow's permission state is granted as well, so it agrees with the granted result
        // array.
        grantContacts();
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent relaunched = shadowOf(ask).getNextStartedActivity();
        assertEquals(selectorIntent().getComponent(), relaunched.getComponent());
        // The position extra survives the relaunch unchanged.
        assertEquals(1, relaunched.getIntExtra("position", -1));
        assertTrue(ask.isFinishing());
    }

    @Test
    public void denyingFinishesWithoutRelaunch() {
        RequestPermissionsActivity ask = askFrom(QuickContactLauncherActivity.class,
                new Intent(context, QuickContactLauncherActivity.class)
                        .setData(ContactsContract.Contacts.CONTENT_URI.buildUpon().appendPath("7").build()));
        // Request code 1 is passed as a literal here rather than read from the recorded request.
        ask.onRequestPermissionsResult(1, new String[] {READ_CONTACTS},
                new int[] {PackageManager.PERMISSION_DENIED});
        // Only the system's permission request was started: nothing is relaunched.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(ask).getNextStartedActivity().getAction());
        // Once the system request is consumed the queue is empty, so the quick contact intent was
        // not relaunched.
        assertNull(shadowOf(ask).getNextStartedActivity());
        assertTrue(ask.isFinishing());
    }

    @Test
    public void fixedDenialShowsDialogAndSettingsRoundTrip() {
        fixDenial();
        RequestPermissionsActivity ask = askFrom(SeniorContactSelector.class, selectorIntent());
        // With a user-fixed denial, no runtime request is made at all.
        assertNull(shadowOf(ask).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The body is permission_popup_app formatted with the app name from R.string.favorite.
        assertEquals(context.getString(R.string.permission_popup_app, context.getString(R.string.favorite)),
                ((TextView) dialog.findViewById(R.id.permission_body)).getText().toString());
        ListView list = dialog.findViewById(R.id.permission_list);
        // The first row of the list must show the label that fixDenial gave the contacts group.
        TextView group = list.getAdapter().getView(0, null, list).findViewById(R.id.permission_text);
        assertEquals(context.getString(android.R.string.unknownName),
                group.getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the click posts on the main looper, before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(ask).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + context.getPackageName(), settings.intent.getDataString());
        // Code 99 is the request code the results from Settings come back with.
        assertEquals(99, settings.requestCode);

        // Back from Settings still denied: asked again.
        shadowOf(ask).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // Still denied after returning, so the activity stays open and shows a new dialog rather
        // than reusing the old one.
        assertFalse(ask.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
        // Back from Settings with the permission granted: the selector opens.
        grantContacts();
        // The result code is again RESULT_CANCELED, yet the selector opens, so the outcome follows
        // the permission check, not the result code.
        shadowOf(ask).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(selectorIntent().getComponent(), shadowOf(ask).getNextStartedActivity().getComponent());
        assertTrue(ask.isFinishing());
    }

    @Test
    public void cancelOnDialogFinishes() {
        fixDenial();
        RequestPermissionsActivity ask = askFrom(SeniorContactSelector.class, selectorIntent());
        // The negative button must finish the activity without starting Settings or the selector.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ask.isFinishing());
        assertNull(shadowOf(ask).getNextStartedActivity());
    }

    @Test
    public void contactLoadWithoutPermissionChangesNothing() {
        long contactId = addContact("Ann", "Lee", "0101", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        int widgetId = placeWidget();
        addFavorite(widgetId, 0, contactId, "Old Name", null);
        // Deleting every raw contact changes the contacts data; with READ_CONTACTS not granted,
        // idling must leave the stored "Old Name" as it was.
        context.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, favoriteCount("display_name_primary='Old Name'"));
    }
}
