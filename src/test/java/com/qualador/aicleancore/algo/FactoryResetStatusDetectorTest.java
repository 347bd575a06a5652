/*
 * Tests FactoryResetStatusDetector, which checks photos and videos, contacts, SMS, call log, wifi
 * networks and installed apps to judge whether the phone looks freshly reset. Each test fills the
 * fake content providers and the shadow package manager, runs detection and reads the per-area
 * flags from the result bean. The detect helpers fix the app check on, the time to now and the
 * contact allowance to 1, varying only debug mode and the wifi strategy and limit. setUp grants
 * every needed permission, and missingPermissionThrows takes each away in turn.
 */
package com.qualador.aicleancore.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.qualador.aicleancore.exception.NoPermissionException;
import com.qualador.testutil.PhoneDataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FactoryResetStatusDetectorTest {
    private static final String[] PERMISSIONS = {Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_SMS, Manifest.permission.WRITE_CALENDAR, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * One day in milliseconds, used to date app installs relative to now.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /** date_added (seconds) in 2017 and in January 1970. */
    private static final long Y2017 = 1500000000L;
    /**
     * 864000 seconds is ten days after the epoch.
     */
    private static final long Y1970 = 864000L;
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * The SMS provider's content URI.
     */
    private static final Uri SMS = Uri.parse("content://sms");

    private final Application context = RuntimeEnvironment.getApplication();
    private final FactoryResetStatusDetector detector = new FactoryResetStatusDetector();
    /**
     * Taken once per test so install times and the detection time share one reference point.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        PhoneDataProvider.install();
        shadowOf(context).grantPermissions(PERMISSIONS);
    }

    private FactoryResetDetectResultBean detect(boolean debug, int wifiStrategy, int wifiMax) throws NoPermissionException {
        return detector.isSystemJustDoFactoryReset(context, true, now, 1, false, wifiStrategy, wifiMax, debug);
    }

    private FactoryResetDetectResultBean detect(boolean debug) throws NoPermissionException {
        return detect(debug, FactoryResetStatusDetector.WIFI_STRATEGY_NOT_CHECK, 0);
    }

    private void insert(Uri uri, Object... columnValues) {
        PhoneDataProvider.insert(context, uri, columnValues);
    }

    private void media(Uri uri, String path, String mime, long dateAdded) {
        // Columns as in MediaStore: file path, MIME type and date_added in seconds.
        insert(uri, "_data", path, "mime_type", mime, "date_added", dateAdded);
    }

    private void clear(Uri uri) {
        // Deletes every row of that URI, so the next case starts empty.
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Joins all flags into one string so a single assertion compares the whole bean and a failure
     * shows every flag.
     */
    private static String flags(FactoryResetDetectResultBean bean) {
        return "photo " + bean.isPhotoStatusOK() + ", contacts " + bean.isContactsStatusOk() + ", sms " + bean.isSmsStatusOk()
                + ", call log " + bean.isCallLogStatusOk() + ", wifi " + bean.isWifiConfigurationStatusOk()
                + ", apps " + bean.isAppStatusOk() + ", ok " + bean.isOk();
    }

    @Test
    public void phoneWithOnlyIgnoredDataCountsAsReset() throws Exception {
        media(IMAGES, "/sdcard/Pictures/Weixin/a.jpg", "image/jpeg", Y2017);   // not from the camera
        media(IMAGES, "/sdcard/DCIM/Camera/b.jpg", "image/jpeg", Y1970);
        // The test expects rows under /data/media and /system/media not to fail the photo check,
        // nor a camera photo added in 1970.
        media(IMAGES, "/data/media/DCIM/c.png", "image/png", Y2017);
        media(IMAGES, "/sdcard/DCIM/d.gif", "image/gif", Y2017);                // not a checked type
        media(VIDEOS, "/system/media/DCIM/boot.mp4", "video/mp4", Y2017);
        // With Alice using up the allowance of 1, this name must not count or the contacts flag
        // would fail.
        insert(ContactsContract.Contacts.CONTENT_URI, "display_name", "客服热线");
        insert(ContactsContract.Contacts.CONTENT_URI, "display_name", "Alice");  // within the allowance of 1
        // The test expects this SMS and the two emergency-number calls not to fail their checks.
        insert(SMS, "address", "4008001234");
        insert(CallLog.Calls.CONTENT_URI, "number", "112");
        insert(CallLog.Calls.CONTENT_URI, "number", "911");

        FactoryResetDetectResultBean bean = detect(false);

        assertEquals("photo true, contacts true, sms true, call log true, wifi true, apps true, ok true", flags(bean));
        // The app check was asked for; with no failing app, no app list is returned.
        assertTrue(bean.isCheckApp());
        assertNull(bean.getInstalledApps());

        insert(SMS, "body", "draft");   // no address: it counts
        // Debug mode runs every check, so the SMS flag is reached even though nothing else fails.
        assertFalse(detect(true).isSmsStatusOk());
    }

    @Test
    public void missingPermissionThrows() {
        // Each permission is denied alone and granted back, so every pass misses exactly one.
        for (String permission : PERMISSIONS) {
            shadowOf(context).denyPermissions(permission);
            assertThrows(NoPermissionException.class, () -> detect(false));
            shadowOf(context).grantPermissions(permission);
        }
        // GET_PACKAGE_SIZE is asked of the package manager, which grants what the manifest requests.
        PackageInfo self = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // With no requested permissions, the package manager refuses GET_PACKAGE_SIZE.
        self.requestedPermissions = new String[0];
        assertThrows(NoPermissionException.class, () -> detect(false));
    }

    @Test
    public void debugModeRecordsEveryFlagWhileNormalModeStopsAtTheFirstFailure() throws Exception {
        insert(ContactsContract.Contacts.CONTENT_URI, "display_name", "Alice");
        insert(ContactsContract.Contacts.CONTENT_URI, "display_name", "Bob");
        insert(SMS, "address", "13800000000");
        insert(CallLog.Calls.CONTENT_URI, "number", "10086");

        // Debug mode evaluates every area, so wifi and apps pass; normal mode stops after contacts
        // fails and leaves the later flags false, showing photos are checked before contacts.
        assertEquals("photo true, contacts false, sms false, call log false, wifi true, apps true, ok false", flags(detect(true)));
        assertEquals("photo true, contacts false, sms false, call log false, wifi false, apps false, ok false", flags(detect(false)));
    }

    @Test
    public void cameraPhotosAndVideosAddedAfter1970Fail() throws Exception {
        // A camera-folder photo added in 2017 fails.
        media(IMAGES, "/sdcard/DCIM/Camera/a.jpg", "image/jpeg", Y2017);
        assertFalse(detect(false).isPhotoStatusOK());
        clear(IMAGES);
        media(IMAGES, "/sdcard/Pictures/IMG_1.jpg", "image/jpeg", Y2017);
        // An IMG_ name fails even outside the camera folder.
        assertFalse(detect(false).isPhotoStatusOK());
        clear(IMAGES);
        insert(IMAGES, "mime_type", "image/png", "date_added", Y2017);          // no path at all
        // A row with no path fails as well.
        assertFalse(detect(false).isPhotoStatusOK());
        clear(IMAGES);

        media(VIDEOS, "/sdcard/Movies/VID_1.mp4", "video/mp4", Y2017);
        // A VID_ name fails, while a plain name in the same folder passes.
        assertFalse(detect(false).isPhotoStatusOK());
        clear(VIDEOS);
        media(VIDEOS, "/sdcard/Movies/clip.mp4", "video/mp4", Y2017);
        assertTrue(detect(false).isPhotoStatusOK());
    }

    @Test
    public void wifiStrategies() throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wifi must be on for the wifi check to look at saved networks.
        wifi.setWifiEnabled(true);
        // Wifi on without configured networks fails under any strategy.
        assertFalse(detect(false, FactoryResetStatusDetector.WIFI_STRATEGY_CONFIGURATION_COUNT, 5).isOk());

        // SSIDs are quoted, as WifiConfiguration keeps them.
        for (String ssid : new String[]{"\"CMCC-5G\"", "\"Home\"", "\"zjnet\""}) {
            WifiConfiguration configuration = new WifiConfiguration();
            configuration.SSID = ssid;
            wifi.addNetwork(configuration);
        }
        FactoryResetDetectResultBean byName = detect(true, FactoryResetStatusDetector.WIFI_STRATEGY_SSID_NAME_MATCH, 5);
        assertFalse(byName.isWifiConfigurationStatusOk());
        // Only Home is reported, without its quotes; the other two names are accepted by the name
        // match.
        assertEquals("[Home]", byName.getWrongWifiSSIDList().toString());

        // Three saved networks pass a limit of 3 and fail a limit of 2, so the limit is inclusive.
        assertTrue(detect(false, FactoryResetStatusDetector.WIFI_STRATEGY_CONFIGURATION_COUNT, 3).isOk());
        assertFalse(detect(false, FactoryResetStatusDetector.WIFI_STRATEGY_CONFIGURATION_COUNT, 2).isOk());

        wifi.setWifiEnabled(false);
        // With wifi off the check passes even with the name-match strategy and a limit of 0.
        assertTrue(detect(false, FactoryResetStatusDetector.WIFI_STRATEGY_SSID_NAME_MATCH, 0).isOk());
    }

    /**
     * Installs a package whose install and update times are equal, with its APK under /data/app
     * unless a test changes sourceDir.
     */
    private PackageInfo app(String packageName, long installTime, int flags, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = installTime;
        info.lastUpdateTime = installTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        return info;
    }

    @Test
    public void appsLeftFromBeforeTheResetFailTheAppCheck() throws Exception {
        long old = now - 30 * DAY;
        // With the brand set to samsung, the test expects com.samsung.notes not to fail.
        ShadowBuild.setBrand("samsung");
        // A system app, a brand app, an input method, an app installed twelve hours ago, an app
        // under /system/app and an app with little data all pass.
        app("com.android.browser", old, ApplicationInfo.FLAG_SYSTEM, "Browser");
        app("com.samsung.notes", old, 0, "Notes");
        app("com.sohu.inputmethod", old, 0, "搜狗输入法");
        app("com.example.recent", now - DAY / 2, 0, "Recent");
        PackageInfo preinstalled = app("com.example.pre", old, 0, "Pre");
        preinstalled.applicationInfo.sourceDir = "/system/app/Pre.apk";
        PackageInfo unused = app("com.example.unused", old, 0, "Unused");
        StorageStats small = new StorageStats();
        // StorageStats has no public setter for data size, so reflection sets it to 1 MiB.
        ReflectionHelpers.setField(small, "dataBytes", 1024 * 1024L);
        shadowOf(context.getSystemService(StorageStatsManager.class))
                .addStorageStats(StorageManager.UUID_DEFAULT, "com.example.unused", Process.myUserHandle(), small);
        assertTrue(detect(false).isAppStatusOk());

        // An old app with no storage stats fails the app check.
        app("com.example.game", old, 0, "Game");
        app("com.tencent.mm", now - DAY / 2, 0, "WeChat");   // known apps skip the time rules
        FactoryResetDetectResultBean bean = detect(true);
        assertFalse(bean.isAppStatusOk());
        // Debug mode lists the failing apps' labels in install order.
        assertEquals("[Game, WeChat]", bean.getInstalledApps().toString());
        assertFalse(bean.isOk());
        // Without the app check the result drops the app status.
        assertTrue(detector.isSystemJustDoFactoryReset(context, false, now, 1, false, 0, 0, true).isOk());
    }

    @Test
    public void upToThreeLeftAppsFromOneBatchInstallPass() throws Exception {
        // Nine apps each 30 s after the previous make a batch, system apps included.
        long start = now - 30 * DAY;
        for (int i = 0; i < 9; i++) {
            // The first six are system apps and the last three are not.
            app("com.example.batch" + i, start + i * 30000L, i < 6 ? ApplicationInfo.FLAG_SYSTEM : 0, "Batch" + i);
        }
        // Three non-system apps left from one batch still pass.
        assertTrue(detect(false).isAppStatusOk());

        // One more old app, a day before the batch and outside it, fails.
        app("com.example.single", start - DAY, 0, "Single");
        assertFalse(detect(false).isAppStatusOk());
    }

    @Test
    public void calendarIsEmptyUntilACalendarRowExists() {
        // No calendar rows counts as empty, and one calendar row makes it fail.
        assertTrue(detector.checkCalendarStatus(context));
        insert(Uri.parse("content://com.android.calendar/calendars"), "name", "Work", "account_name", "me");
        assertFalse(detector.checkCalendarStatus(context));
    }
}
