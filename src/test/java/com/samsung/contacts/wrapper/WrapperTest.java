/*
 * Runs each static wrapper under Robolectric and checks its answer against the platform object it
 * wraps, or against a value the test first plants through a Robolectric shadow. Every test builds
 * its own inputs from the shared application context; none depends on another test's results. Some
 * tests change process-wide state: system properties, a static telephony flag and a registered
 * content provider. The nested shadow class affects only the one test whose @Config names it;
 * elsewhere ContentProviderOperation keeps Robolectric's default behaviour.
 */
package com.samsung.contacts.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.UserInfo;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Parcel;
import android.os.Process;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.os.storage.StorageVolume;
import android.provider.ContactsContract;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.sec.android.touchwiz.widget.TwNumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import stubs.MmsSmsStubProvider;

/** Each wrapper answers on the framework stand-in under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class WrapperTest {
    /**
     * Serves both as the Context handed to the wrappers and as the source of the system services
     * whose shadows the tests configure.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void activityIsResumedUntilPaused() {
        // setup() drives the activity through create, start and resume, so the first assertion
        // sees it resumed.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ActivityWrapper.isResumed(controller.get()));
        // pause() moves the same activity out of the resumed state, and the wrapper must then
        // report false.
        assertFalse(ActivityWrapper.isResumed(controller.pause().get()));
    }

    /**
     * Robolectric's host refuses ContentProviderOperation.getType from Android R on; this gives
     * back the framework's own answer, the operation's type field, as a device does.
     */
    @Implements(ContentProviderOperation.class)
    public static class FrameworkOperationType {
        /**
         * Robolectric injects the operation whose getType call is being intercepted, so the field
         * read below belongs to that instance.
         */
        @RealObject
        private ContentProviderOperation operation;

        @Implementation
        protected int getType() {
            return ReflectionHelpers.getField(operation, "mType");
        }
    }

    /**
     * The shadow is enabled for this test only; without it the wrapper's call would hit the host's
     * refusal.
     */
    @Test
    @Config(shadows = FrameworkOperationType.class)
    public void contentProviderOperationType() {
        // Insert and delete builders store different types, so the test shows the wrapper passes
        // the stored type through rather than a constant.
        assertEquals(ContentProviderOperation.TYPE_INSERT, ContentProviderOperationWrapper.getType(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).build()));
        assertEquals(ContentProviderOperation.TYPE_DELETE, ContentProviderOperationWrapper.getType(
                ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI).build()));
    }

    @Test
    public void contextMembers() {
        assertEquals(context.getPackageName(), ContextSecWrapper.getBasePackageName(context));
        // The wrapper is given the bare name and must return the file with the .xml suffix added,
        // so "prefs" becomes prefs.xml.
        assertEquals("prefs.xml", ContextSecWrapper.getSharedPrefsFile(context, "prefs").getName());
        // Under Robolectric both sides read the same process user, so this checks only that the
        // wrapper returns the user id unchanged.
        assertEquals(UserHandle.myUserId(), ContextSecWrapper.getUserId(context));
    }

    @Test
    public void gsmAlphabet() {
        // '@' and '$' both belong to the GSM 7-bit default alphabet, so the whole string passes.
        // An empty string also passes, while one CJK character makes the result false.
        assertTrue(GsmAlphabetWrapper.countGsmSeptets("Hello @ 100$", true));
        assertTrue(GsmAlphabetWrapper.countGsmSeptets("", true));
        assertFalse(GsmAlphabetWrapper.countGsmSeptets("Hello \u4f60", true));
        // The expected bytes follow the GSM default alphabet: 'A' and 'b' keep their ASCII codes
        // and '@' becomes 0x00, one byte per character with no septet packing.
        assertArrayEquals(new byte[] {0x41, 0x00, 0x62}, GsmAlphabetWrapper.stringToGsm8BitPacked("A@b"));
    }

    @Test
    public void mediaPlayerRequestIsParcel() {
        // Only checks that a request Parcel comes back for a plain player; it is recycled
        // afterwards because Parcels come from a pool.
        Parcel request = MediaPlayerWrapper.newRequest(new MediaPlayer());
        assertNotNull(request);
        request.recycle();
    }

    @Test
    public void permissionRevokedByUserFixed() {
        String pkg = context.getPackageName();
        // Before any flag is set the wrapper reports false for the app's own package.
        assertFalse(PackageManagerWrapper.isPermissionRevokedByUserFixed(context, "android.permission.READ_CONTACTS", pkg));
        // Mask and value both carry FLAG_PERMISSION_USER_FIXED, which sets exactly that flag; the
        // wrapper's answer must then flip to true.
        context.getPackageManager().updatePermissionFlags("android.permission.READ_CONTACTS", pkg,
                PackageManager.FLAG_PERMISSION_USER_FIXED, PackageManager.FLAG_PERMISSION_USER_FIXED,
                Process.myUserHandle());
        assertTrue(PackageManagerWrapper.isPermissionRevokedByUserFixed(context, "android.permission.READ_CONTACTS", pkg));
    }

    @Test
    public void firstCallCapableAccountGoesInIntent() {
        TelecomManager telecom = context.getSystemService(TelecomManager.class);
        PhoneAccountHandle first = new PhoneAccountHandle(new ComponentName(context, Activity.class), "sim1");
        PhoneAccountHandle second = new PhoneAccountHandle(new ComponentName(context, Activity.class), "sim2");
        // Both accounts get the call-provider capability and are enabled in the shadow, so both
        // are call-capable; the order of registration is first, then second.
        for (PhoneAccountHandle handle : Arrays.asList(first, second)) {
            telecom.registerPhoneAccount(PhoneAccount.builder(handle, handle.getId())
                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).build());
            shadowOf(telecom).enablePhoneAccount(handle, true);
        }
        Intent intent = new Intent(Intent.ACTION_CALL);
        PhoneAccountHandleWrapper.intentPutExtra(telecom, intent);
        // With two candidates, the wrapper must put the first-registered handle into
        // EXTRA_PHONE_ACCOUNT_HANDLE.
        assertEquals(first, intent.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
    }

    @Test
    public void numberMatch() {
        // Same number with different formatting gives EXACT_MATCH. Dropping the country code gives
        // NSN_MATCH, because the national significant numbers are equal. A different last digit
        // gives NO_MATCH.
        assertEquals(PhoneNumberUtilWrapper.EXACT_MATCH,
                PhoneNumberUtilWrapper.isNumberMatch("+16502530000", "+1 650-253-0000"));
        assertEquals(PhoneNumberUtilWrapper.NSN_MATCH,
                PhoneNumberUtilWrapper.isNumberMatch("+16502530000", "650 253 0000"));
        assertEquals(PhoneNumberUtilWrapper.NO_MATCH,
                PhoneNumberUtilWrapper.isNumberMatch("+16502530000", "+16502530001"));
    }

    @Test
    public void phoneNumberUtils() {
        // Strict comparison ignores separators and spaces but still separates numbers that differ
        // in one digit.
        assertTrue(PhoneNumberUtilsWrapper.compareStrictly("+1 650-253-0000", "+16502530000"));
        assertFalse(PhoneNumberUtilsWrapper.compareStrictly("6502530000", "6502530001"));
        // Under the default test configuration the wrapper reports 7 as the contact match length.
        assertEquals(7, PhoneNumberUtilsWrapper.getLTNContactsMatchLength(context));
        // The three-digit number counts as special, while a full formatted subscriber number does
        // not.
        assertTrue(PhoneNumberUtilsWrapper.isLTNSpecialNumber("112"));
        assertFalse(PhoneNumberUtilsWrapper.isLTNSpecialNumber("650-253-0000"));
    }

    @Test
    public void serviceLookup() {
        // Robolectric registers the user service, so getService finds it; checkService returns
        // null for a name nobody registered.
        assertNotNull(ServiceManagerWrapper.getService(Context.USER_SERVICE));
        assertNull(ServiceManagerWrapper.checkService("no.such.service"));
    }

    @Test
    public void storageVolume() {
        File sd = new File("/storage/1234-ABCD");
        // The same file serves as both path arguments, so getPath is checked against it. Of the
        // five booleans only the second is true. For this volume the wrapper must report removable
        // and the sub-system "sd".
        StorageVolume volume = new StorageVolume("public:1", sd, sd, "SD card", false, true, false,
                false, false, 0, Process.myUserHandle(), UUID.randomUUID(), "1234-ABCD",
                Environment.MEDIA_MOUNTED);
        assertEquals(sd.getPath(), StorageVolumeWrapper.getPath(volume));
        assertTrue(StorageVolumeWrapper.isRemovable(volume));
        assertEquals("sd", StorageVolumeWrapper.getSubSystem(volume));
    }

    @Test
    public void systemProperties() {
        // Robolectric keeps these properties in memory, so later reads in this test see them as
        // plain strings.
        SystemProperties.set("wrapper.test.count", "12");
        SystemProperties.set("wrapper.test.flag", "true");
        assertEquals("12", SystemPropertiesWrapper.get("wrapper.test.count"));
        assertEquals("none", SystemPropertiesWrapper.get("wrapper.test.unset", "none"));
        assertTrue(SystemPropertiesWrapper.getBoolean("wrapper.test.flag", false));
        // getInt parses the stored "12" to the number 12 rather than using the default 3.
        assertEquals(12, SystemPropertiesWrapper.getInt("wrapper.test.count", 3));
        assertEquals(3, SystemPropertiesWrapper.getInt("wrapper.test.unset", 3));
    }

    @Test
    public void telephonyManager() {
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        // A separate manager stands in for subscription 2 and carries its own line number; the
        // wrapper must reach it through createForSubscriptionId rather than reading the default
        // manager.
        TelephonyManager second = Shadow.newInstanceOf(TelephonyManager.class);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(2, second);
        shadowOf(second).setLine1Number("+16502530002");
        // With the SIM absent the wrapper must report that SDN is not available.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(TelephonyManagerWrapper.getSdnAvailable(context));
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // State is set both for the default manager and for slot 1, because getSimStatus reads the
        // per-slot state and getSdnAvailable reads the default one.
        shadowOf(telephony).setSimState(1, TelephonyManager.SIM_STATE_READY);
        assertEquals("+16502530002", TelephonyManagerWrapper.getSim2ProfileNum(context, 2));
        assertEquals(TelephonyManager.SIM_STATE_READY, TelephonyManagerWrapper.getSimStatus(context, 1));
        assertTrue(TelephonyManagerWrapper.getSdnAvailable(context));
        assertEquals(telephony.getCurrentPhoneType(), TelephonyManagerWrapper.getCurrentPhoneType(context));
        assertEquals(telephony.getIsimImpi(), TelephonyManagerWrapper.getIsimImpi(context));
        // The flag is a static field on TelephonyManager, so the test sets it both ways and leaves
        // it false for whatever runs next.
        TelephonyManagerWrapper.setIsSelecttelecomDF(true);
        assertTrue(TelephonyManager.isSelecttelecomDF);
        TelephonyManagerWrapper.setIsSelecttelecomDF(false);
        assertFalse(TelephonyManager.isSelecttelecomDF);
    }

    @Test
    public void threadIdPerRecipientSet() {
        // Registers the stub under the mms-sms authority so that the wrapper's thread-id request
        // resolves to it.
        Robolectric.setupContentProvider(MmsSmsStubProvider.class, "mms-sms");
        // The first two sets hold the same recipients listed in opposite order, and the other
        // three arguments differ between the calls. Equal ids therefore show that only the
        // recipient set decides the thread.
        long ab = TelephonyWrapper.getOrCreateThreadId(context,
                new HashSet<>(Arrays.asList("5551001", "5551002")), true, 0, 0);
        long ba = TelephonyWrapper.getOrCreateThreadId(context,
                new HashSet<>(Arrays.asList("5551002", "5551001")), false, 1, 1);
        long c = TelephonyWrapper.getOrCreateThreadId(context,
                new HashSet<>(Arrays.asList("5551003")), true, 0, 0);
        assertEquals(ab, ba);
        // A different recipient set must give a different thread id.
        assertNotEquals(ab, c);
    }

    @Test
    public void textForAccessibility() {
        TextView view = new TextView(context);
        // With no text set, the hint is what accessibility receives.
        view.setHint("Name");
        assertEquals("Name", TextViewWrapper.getTextForAccessibility(view).toString());
        // Once text is set it replaces the hint in the accessibility text.
        view.setText("Ann");
        assertEquals("Ann", TextViewWrapper.getTextForAccessibility(view).toString());
    }

    @Test
    public void numberPickerShowsValues() {
        TwNumberPicker picker = new TwNumberPicker(context);
        String[] values = {"one", "two", "three"};
        // The range 0..2 is set first so that it matches the three values before they are applied.
        picker.setMaxValue(values.length - 1);
        TwNumberPickerWrapper.setDisplayedValues(picker, values);
        assertArrayEquals(values, picker.getDisplayedValues());
    }

    @Test
    public void userIds() {
        assertEquals(Process.myUserHandle().getIdentifier(), UserHandleWrapper.myUserId());
        // Outside any binder call the calling user is the process's own user, so both wrapper
        // methods must equal it.
        assertEquals(Process.myUserHandle().getIdentifier(), UserHandleWrapper.getCallingUserId());
    }

    @Test
    public void managedProfileAndBMode() {
        UserManager users = context.getSystemService(UserManager.class);
        // A fresh user manager has no managed profile, and isBMode is false for the current user.
        assertFalse(UserManagerWrapper.isManagedProfile(context));
        assertFalse(UserManagerWrapper.isBMode(context, UserHandle.myUserId()));
        // Adds user 10 as a managed profile of the current user; isBMode must then be true when
        // asked about id 10.
        shadowOf(users).addProfile(UserHandle.myUserId(), 10, "work", UserInfo.FLAG_MANAGED_PROFILE);
        assertTrue(UserManagerWrapper.isBMode(context, 10));
        // isManagedProfile follows the shadow's own managed-profile flag, not the profile added
        // above, so that flag is set separately.
        shadowOf(users).setManagedProfile(true);
        assertTrue(UserManagerWrapper.isManagedProfile(context));
    }
}
