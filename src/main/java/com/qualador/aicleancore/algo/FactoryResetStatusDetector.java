/*
 * Decides whether an Android device looks freshly wiped. It reads user data through content
 * providers and system services and returns a FactoryResetDetectResultBean of per-area flags.
 * isSystemJustDoFactoryReset first requires a set of permissions, then runs the photo and video,
 * contacts, SMS, call-log, optional Wi-Fi and installed-app checks in that order, stopping at the
 * first failure unless debug mode is on. The app check sorts installed packages by install time,
 * groups them into batches with calcBatchInfo, filters out system, preinstalled and unused
 * packages using usage and storage statistics, and then judges what is left. A first-run time kept
 * in SharedPreferences anchors the install-time window that this filter uses.
 */
package com.qualador.aicleancore.algo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Looper;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import com.qualador.aicleancore.activity.NamedAppBundleIds;
import com.qualador.aicleancore.exception.NoPermissionException;
import com.qualador.aicleancore.util.DeviceUtils;
import com.qualador.aicleancore.util.PermissionUtils;
import com.growingio.android.sdk.agent.VdsAgent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds no instance state; each call reads the device afresh, apart from the first-run time stored
 * in the preferences file used by getAiCleanCoreFirstRunTime.
 */
public class FactoryResetStatusDetector {

    private static final String TAG = "FRStatusDetector";

    /**
     * Values accepted for the wifiStrategy argument: 0 skips the Wi-Fi check, 1 fails when any
     * saved network name matches none of the fixed substrings, and 2 fails when the number of
     * saved networks exceeds wifiConfigurationCountMax. Any other number still runs the Wi-Fi
     * check, which then fails only when the saved-network list is missing or empty.
     */
    public static int WIFI_STRATEGY_NOT_CHECK = 0;
    public static int WIFI_STRATEGY_SSID_NAME_MATCH = 1;
    public static int WIFI_STRATEGY_CONFIGURATION_COUNT = 2;

    /**
     * Runs the checks and returns a bean whose flags record each outcome and whose ok flag is the
     * overall verdict. Throws NoPermissionException before reading any data when a required
     * permission is missing, and also when the call-log step raises SecurityException. Outside
     * debug mode the first failing check returns at once with ok false, so the flags of later
     * checks are never set. In debug mode all checks run and the verdict is combined at the end.
     * currentSystemTime seeds the stored first-run time only on the very first call.
     */
    public FactoryResetDetectResultBean isSystemJustDoFactoryReset(final Context context, boolean isCheckApp, long currentSystemTime, int allowContactsCount,
            boolean isUseUsageStatsInfo, int wifiStrategy, int wifiConfigurationCountMax, boolean isDebugMode) throws NoPermissionException {

        // The bean starts as not OK, so every early return below reports failure.
        FactoryResetDetectResultBean resultBean = new FactoryResetDetectResultBean();
        resultBean.setOk(false);
        resultBean.setCheckApp(isCheckApp);

        Log.d(TAG, "isCheckApp = " + isCheckApp + ", serverSideTime = " + currentSystemTime + ", allowContactsCount = " + allowContactsCount + ", hasUsageAccessPermission = "
                + isUseUsageStatsInfo + ", wifiStrategy = " + wifiStrategy + ", wifiConfigurationCountMax = " + wifiConfigurationCountMax + ", isDebugMode = " + isDebugMode);

        // A null context yields that failing bean rather than an exception, and nothing else is
        // checked.
        if (context == null) {
            return resultBean;
        }

        PackageManager pm = context.getPackageManager();
        // Permissions are verified up front so the queries below have access; the usage-access
        // requirement is added only when isUseUsageStatsInfo is true.
        if (!hasGrantAllPermissions(context,
                isUseUsageStatsInfo)) {
            throw new NoPermissionException();
        }

        // The && short-circuits, so videos are scanned only when the photo scan passes, and a
        // single flag covers both.
        boolean isPhotosOK = checkPhotosStatus(context) && checkVideoStatus(context);

        resultBean.setPhotoStatusOK(isPhotosOK);

        Log.e(TAG, "isPhotosOK = " + isPhotosOK);

        // Each gate has the same shape: in normal mode a failed check ends the run, while in debug
        // mode the run continues so every flag is filled in.
        if (!isDebugMode && !isPhotosOK) {
            resultBean.setOk(false);
            return resultBean;
        }

        // allowContactsCount is an inclusive ceiling; for example, 2 accepts zero, one or two
        // counted contacts.
        boolean isContactsStatusOk = checkContactsStatus(context, allowContactsCount);
        resultBean.setContactsStatusOk(isContactsStatusOk);
        Log.e(TAG, "isContactsStatusOk = " + isContactsStatusOk);

        if (!isDebugMode && !isContactsStatusOk) {
            resultBean.setOk(false);
            return resultBean;
        }

        boolean isSmsStatusOk = checkSmsStatus(context);
        resultBean.setSmsStatusOk(isSmsStatusOk);
        Log.e(TAG, "isSmsStatusOk = " + isSmsStatusOk);

        if (!isDebugMode && !isSmsStatusOk) {
            resultBean.setOk(false);
            return resultBean;
        }

        boolean isCallLogOk = false;
        // checkCallLogStatus declares SecurityException; one that reaches this catch is reported
        // as a missing permission rather than as a failed check.
        try {
            isCallLogOk = checkCallLogStatus(context);
            resultBean.setCallLogStatusOk(isCallLogOk);
            Log.e(TAG, "isCallLogOk = " + isCallLogOk);
            if (!isDebugMode && !isCallLogOk) {
                resultBean.setOk(false);
                return resultBean;
            }
        } catch (SecurityException e) {
            throw new NoPermissionException();
        }

        // Starts true so that WIFI_STRATEGY_NOT_CHECK counts as a pass in the final verdict.
        boolean isWifiOk = true;
        if (WIFI_STRATEGY_NOT_CHECK != wifiStrategy) {
            isWifiOk = checkWifiStatus(context, resultBean, wifiStrategy, wifiConfigurationCountMax);
            if (!isDebugMode && !isWifiOk) {
                resultBean.setOk(false);
                return resultBean;
            }
        }
        Log.e(TAG, "isWifiOk = " + isWifiOk);
        // Set only after the gate, so an early Wi-Fi failure in normal mode leaves this flag
        // unset, while checkWifiStatus has still stored the wrong-SSID list.
        resultBean.setWifiConfigurationStatusOk(isWifiOk);

        // The app check also writes the labels of the apps it reports into resultBean, and it uses
        // currentSystemTime only through the stored first-run time.
        boolean isAppStatusOk = checkInstalledApps(context, isUseUsageStatsInfo, pm, currentSystemTime, resultBean);
        Log.e(TAG, "isAppStatusOk = " + isAppStatusOk);
        resultBean.setAppStatusOk(isAppStatusOk);

        // In normal mode an app failure ends the run whatever isCheckApp is, so isCheckApp changes
        // the verdict only in debug mode.
        if (!isDebugMode && !isAppStatusOk) {
            resultBean.setOk(false);
            return resultBean;
        }

        // Example in debug mode: with photos, contacts, SMS, call log and Wi-Fi all true but apps
        // false, isCheckApp false gives true, and isCheckApp true gives false.
        boolean result = (!isCheckApp || (isCheckApp && isAppStatusOk)) && isWifiOk && isPhotosOK && isSmsStatusOk && isContactsStatusOk && isCallLogOk;

        Log.e(TAG, "isSystemJustDoFactoryReset result = " + result);

        resultBean.setOk(result);
        return resultBean;
    }

    /**
     * Inspects saved Wi-Fi networks only while Wi-Fi is enabled; with Wi-Fi off or no WifiManager
     * the check passes with an empty wrong-name list. A null or empty saved-network list fails
     * under any strategy. Every saved network whose name is empty or matches none of the fixed
     * substrings is collected and stored in resultBean, whichever strategy is used.
     */
    private boolean checkWifiStatus(Context context, FactoryResetDetectResultBean resultBean, int wifiStrategy, int wifiConfigurationCountMax) {

        Log.d(TAG, "wifiStrategy = " + wifiStrategy + ", wifiConfigurationCountMax = " + wifiConfigurationCountMax);
        if (context == null) {
            Log.e(TAG, "Check wifi status failed, context is null!");
            return false;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        List<String> wrongConfigSSIDList = new ArrayList<>();
        boolean isWifiConfigStatusOk = true;
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();
            if (wifiConfigurationList != null && wifiConfigurationList.size() > 0) {
                // Counts all saved networks, matching or not. Strategy 2 compares this total, so 4
                // saved networks against a maximum of 3 fails even when every name matches.
                int wifiConfigurationCount = wifiConfigurationList.size();
                for (WifiConfiguration wifiConfiguration : wifiConfigurationList) {

                    String configurationName = wifiConfiguration.SSID;
                    if (!TextUtils.isEmpty(configurationName)) {
                        // Saved text SSIDs are wrapped in double quotes, which are stripped here
                        // so that the prefix tests apply to the bare name.
                        configurationName = configurationName.replace("\"", "");
                    }

                    // An empty SSID counts as a wrong configuration
                    if (TextUtils.isEmpty(configurationName)
                            || (!configurationName.toLowerCase().contains("qualador")
                            && !configurationName.toLowerCase().contains("ahs")
                            && !configurationName.toLowerCase().contains("cmcc")
                            && !configurationName.toLowerCase().contains("chinanet")
                            && !configurationName.toLowerCase().contains("shanghai")
                            && !configurationName.toLowerCase().startsWith("\"zj")
                            && !configurationName.toLowerCase().startsWith("zj")
                            && !configurationName.toLowerCase().contains("t wifi"))) {
                        // Matching is case-insensitive through toLowerCase. A name is listed once
                        // per saved configuration, so the list can hold duplicates.
                        Log.e(TAG, "Found WRONG WifiConfiguration: " + configurationName);
                        wrongConfigSSIDList.add(configurationName);
                        continue;
                    }

                    Log.d(TAG, "Found OK WifiConfiguration: " + configurationName);

                }

                // Only the rule of the chosen strategy can fail here; wrong names alone do not
                // fail strategy 2.
                if (wifiStrategy == WIFI_STRATEGY_SSID_NAME_MATCH && wrongConfigSSIDList.size() > 0) {
                    isWifiConfigStatusOk = false;
                } else if (wifiStrategy == WIFI_STRATEGY_CONFIGURATION_COUNT && wifiConfigurationCount > wifiConfigurationCountMax) {
                    isWifiConfigStatusOk = false;
                }

            } else {
                Log.e(TAG, "Wifi configuration is null");
                // A missing or empty configuration list while Wi-Fi is on counts as a failure.
                isWifiConfigStatusOk = false;
            }
        } else {
            Log.e(TAG, "Wifi manager is null, or wifi is off, ignore");
        }

        // The list is stored even when empty, so the bean always reflects this run of the Wi-Fi
        // check.
        if (resultBean != null) {
            resultBean.setWrongWifiSSIDList(wrongConfigSSIDList);
        }

        return isWifiConfigStatusOk;
    }

    /**
     * Returns false at the first missing permission, checked in a fixed order: usage access (only
     * when requested and the app-op exists), package size, accounts, contacts, call log, SMS,
     * calendar write, Wi-Fi state and external storage write. GET_PACKAGE_SIZE is checked through
     * PackageManager against the package of the calling uid, which outside a binder call is this
     * process's own uid. The other permissions are checked through PermissionUtils.
     */
    private boolean hasGrantAllPermissions(Context context, boolean isUseUsageStatsInfo) {

        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;

        PackageManager pm = context.getPackageManager();
        String callingPackage = pm.getNameForUid(Binder.getCallingUid());
        Log.d(TAG, "Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT + "，targetSdkVersion = " + targetSdkVersion);
        if (context == null) {
            return false;
        }


        // Usage access is an app-op rather than a runtime permission, so it is demanded only when
        // the device exposes the op and the caller asked to use usage stats.
        if (isUseUsageStatsInfo && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasGetUsageStatsApi(context) && !checkForGetUsageStatsPermission(context)) {
            Log.d(TAG, "No permission: get_usage_stats");
            return false;
        }


        boolean hasGetPackageSizePermission = pm.checkPermission(
                Manifest.permission.GET_PACKAGE_SIZE,
                callingPackage) == PackageManager.PERMISSION_GRANTED;

        if (!hasGetPackageSizePermission) {
            Log.d(TAG, "No permission: android.permission.GET_PACKAGE_SIZE");
            return false;
        }

        Log.d(TAG, "【OK】Permission: android.permission.GET_PACKAGE_SIZE");

        if (!PermissionUtils.checkPermissions(context, Manifest.permission.GET_ACCOUNTS)) {
            Log.d(TAG, "【FAILED】No permission: android.permission.GET_ACCOUNTS");
            return false;
        }

        Log.d(TAG, "【OK】Permission: android.permission.GET_ACCOUNTS");
        if (!PermissionUtils.checkPermissions(context, Manifest.permission.READ_CONTACTS)) {
            Log.d(TAG, "【FAILED】No permission: android.permission.READ_CONTACTS");
            return false;
        }

        Log.d(TAG, "【OK】Permission: android.permission.READ_CONTACTS");
        if (!PermissionUtils.checkPermissions(context, Manifest.permission.READ_CALL_LOG)) {
            Log.d(TAG, "【FAILED】No permission: android.permission.READ_CALL_LOG");
            return false;
        }

        Log.d(TAG, "【OK】Permission: android.permission.READ_CALL_LOG");
        if (!PermissionUtils.checkPermissions(context, Manifest.permission.READ_SMS)) {
            Log.d(TAG, "【FAILED】No permission: android.permission.READ_SMS");
            return false;
        }

        Log.d(TAG, "【OK】Permission: android.permission.READ_SMS");
        if (!PermissionUtils.checkPermissions(context, Manifest.permission.WRITE_CALENDAR)) {
            Log.d(TAG, "【FAILED】No permission: android.permission.WRITE_CALENDAR");
            return false;
        }

        Log.d(TAG, "【OK】Permission: android.permission.WRITE_CALENDAR");
        if (!PermissionUtils.checkPermissions(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            Log.d(TAG, "【FAILED】No permission: android.permission.ACCESS_WIFI_STATE");
            return false;
        }

        Log.d(TAG, "【OK】Permission: android.permission.ACCESS_WIFI_STATE");

        if (!PermissionUtils.checkPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.d(TAG, "【FAILED】No permission: android.permission.WRITE_EXTERNAL_STORAGE");
            return false;
        }

        Log.d(TAG, "【OK】Permission: android.permission.WRITE_EXTERNAL_STORAGE");

        return true;
    }

    /**
     * Passes only when the call log holds no entry other than calls to the two emergency numbers.
     * Any exception during the query or the loop is printed, and the count reached so far decides
     * the result.
     */
    private boolean checkCallLogStatus(Context context) throws SecurityException {
        List<String> list = new ArrayList<String>();
        String[] strings = {CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME};
        SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd-hh:mm:ss");
        Cursor cursor = null;
        int count = 0;
        try {
            Uri uri = CallLog.Calls.CONTENT_URI;
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(uri, strings, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
            // Index 1 is NUMBER because the projection lists DATE, NUMBER, TYPE and CACHED_NAME in
            // that order; reordering the projection means changing this index.
            int numberIndex = 1;
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(numberIndex);
                    // Calls to 112 or 911 are skipped, so a log holding only emergency calls still
                    // passes; an entry with an empty number is counted.
                    if (!TextUtils.isEmpty(number) && (number.equals("112") || number.equals("911"))) {
                        Log.d(TAG, "Ignore 112");
                        continue;
                    }
                    count++;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception except) {
            except.printStackTrace();
        }
        return count > 0 ? false : true;
    }

    /**
     * Returns true only when calendars, reminders and events each come back with no rows or a null
     * cursor; a row in any of the three makes it false. The loop over calendars reads name and
     * account_name, but the result depends only on the row counts.
     */
    public boolean checkCalendarStatus(Context context) {

        boolean calendarEmpty = true;
        Uri uri = Uri.parse("content://com.android.calendar/calendars");
        Cursor cur = context.getContentResolver().query(uri, null, null, null, null);
        if (cur != null) {
            if (cur.getCount() > 0) {

                Log.d(TAG, "Calendar count = " + cur.getCount());
                if (cur.getCount() > 0) {
                    while (cur.moveToNext()) {
                        Log.d(TAG, "Column count:= " + cur.getColumnCount());
                        Log.d(TAG, "Column names: " + cur.getColumnNames());
                        String name = cur.getString(cur.getColumnIndex("name"));
                        String account_name = cur.getString(cur.getColumnIndex("account_name"));
                        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(account_name)) {
                            continue;
                        }
                    }
                }
                calendarEmpty = false;
            }
            cur.close();
        }


        Uri uri_reminder = Uri.parse("content://com.android.calendar/reminders");
        Cursor reminderCursor = context.getContentResolver().query(uri_reminder, null, null, null, null);
        if (reminderCursor != null) {
            if (reminderCursor.getCount() > 0) {
                Log.d(TAG, "Reminders count = " + reminderCursor.getCount());
                calendarEmpty = false;
            }
            reminderCursor.close();
        }


        Uri uri_events = Uri.parse("content://com.android.calendar/events");
        Cursor eventCursor = context.getContentResolver().query(uri_events, null, null, null, null);
        if (eventCursor != null) {
            if (eventCursor.getCount() > 0) {
                Log.d(TAG, "Events count = " + eventCursor.getCount());
                calendarEmpty = false;
            }
            eventCursor.close();
        }

        return calendarEmpty;
    }


    /**
     * Counts bookmark rows with a non-empty url column and passes when none remain. Example: five
     * rows of which two have empty urls leave three, so the result is false. A null cursor passes.
     */
    private boolean checkBrowserHistory(Context context) {

        ContentResolver resolver = context.getContentResolver();
        Uri historyUri = Uri.parse("content://browser/bookmarks");
        Cursor cursor = resolver.query(historyUri, new String[]{"url"}, null, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            if (count > 0) {
                while (cursor.moveToNext()) {
                    String url = cursor.getString(cursor.getColumnIndex("url"));
                    if (TextUtils.isEmpty(url)) {
                        count--;
                        continue;
                    }
                }
            }
            cursor.close();
        }
        return count > 0 ? false : true;
    }

    /**
     * Passes only when every message address starts with "400". A message with no address, such
     * as a draft, counts against it.
     */
    private boolean checkSmsStatus(Context context) {

        Uri uri_sms_inbox = Uri.parse("content://sms/");
        ContentResolver resolver = context.getContentResolver();
        // Only _id and address are read from the projection; the newest-first order does not
        // change the count.
        Cursor cur = resolver.query(uri_sms_inbox, new String[]{"_id", "address", "person", "body", "date", "type"}, null, null, "date desc");
        int count = 0;
        if (cur != null) {
            while (cur.moveToNext()) {
                String address = cur.getString(cur.getColumnIndex("address"));
                Log.e(TAG, "sms id=" + cur.getInt(cur.getColumnIndex("_id")));

                if (address != null && address.startsWith("400")) {
                    continue;
                }

                count++;
            }
            cur.close();
        }
        Log.e(TAG, count + "");
        return count > 0 ? false : true;
    }

    /**
     * Counts contacts whose display name does not contain the fixed marker string and passes when
     * that count is at most totalAllowCount. count holds the raw row total, used only for logging.
     * Example: four rows, one of them containing the marker, give totalCount 3, which fails
     * against an allowance of 2. A null cursor gives 0 and passes for any non-negative allowance.
     */
    private boolean checkContactsStatus(Context context, int totalAllowCount) {

        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        String[] projection = null;
        String sortOrder = ContactsContract.Contacts.SORT_KEY_PRIMARY;
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, sortOrder);

        int count = 0;
        int totalCount = 0;
        if (cursor != null) {
            if ((count = cursor.getCount()) > 0) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    if (!TextUtils.isEmpty(name) && name.contains("客服")) {
                        Log.d(TAG, "Ignore customer service contact");
                        continue;
                    }

                    totalCount++;
                }
            }
            cursor.close();
        }
        if (count > 0) {
            Log.d(TAG, "Contact count = " + count + "， totalCount = " + totalCount);
        }
        return totalCount <= totalAllowCount;
    }


    /**
     * Scans JPEG, PNG and BMP images newest-first and fails on the first camera-style image that
     * carries a real date. An image is camera-style when its path contains /DCIM or /IMG in any
     * case, or when the path is empty or null; other paths are skipped. Such an image fails when
     * its path is not under /data/ and its date_added year is not 1970, so only /data/ paths or
     * 1970 timestamps are tolerated.
     */
    private boolean checkPhotosStatus(Context context) {

        boolean isOk = true;
        final Uri contentUri = Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(contentUri, null, "mime_type=? or mime_type=? or mime_type=?",
                new String[]{"image/jpeg", "image/png", "image/bmp",}, "date_added DESC");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                long originalDateCreated = -1;
                while (cursor.moveToNext()) {
                    String photoPath = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));

                    Log.d(TAG, "Photo path = " + photoPath);

                    if (!TextUtils.isEmpty(photoPath)
                            && !photoPath.toUpperCase().contains("/DCIM")
                            && !photoPath.toUpperCase().contains("/IMG")
                            ) {
                        Log.d(TAG, "Now only check photo taken by camera, ignore " + photoPath);

                        continue;
                    }

                    String dateCreatedStr = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED));

                    Log.d(TAG, "createdTime = " + dateCreatedStr);

                    // date_added is stored in seconds, so it is scaled to milliseconds:
                    // 1,500,000,000 becomes 1,500,000,000,000. A null value makes Long.parseLong
                    // throw, and that exception leaves this method.
                    long dateCreated = Long.parseLong(dateCreatedStr) * 1000;

                    if (originalDateCreated == -1) {
                        originalDateCreated = dateCreated;
                    }

                    Log.d(TAG, "Date created: " + DateUtil.longToString(Long.parseLong(dateCreatedStr) * 1000, "yyyy-MM-dd HH:mm:ss"));

                    Date dateCreate = new Date(Long.parseLong(dateCreatedStr) * 1000);
                    Log.d(TAG, "dateCreated.getYear() = " + dateCreate.getYear());

                    // Date.getYear returns the year minus 1900, so 70 means 1970, the epoch year
                    // that a timestamp of 0 seconds falls in.
                    if ((photoPath == null || !photoPath.startsWith("/data/")) && dateCreate.getYear() != 70) {
                        Log.d(TAG, "Exception");
                        isOk = false;
                        break;
                    } else {
                        Log.w(TAG, "It may be copied by system 1");
                    }

                    // The modified and taken times are only logged. DATE_TAKEN is already in
                    // milliseconds, so unlike the other two it is not multiplied by 1000.
                    String modifyTimeStr = cursor.getString(cursor.getColumnIndexOrThrow(Images.ImageColumns.DATE_MODIFIED));
                    if (!TextUtils.isEmpty(modifyTimeStr)) {
                        Log.d(TAG, "modifyTime = " + modifyTimeStr);
                        Log.d(TAG, "Date modify: " + DateUtil.longToString(Long.parseLong(modifyTimeStr) * 1000, "yyyy-MM-dd HH:mm:ss"));
                    }

                    String takenTimeStr = cursor.getString(cursor.getColumnIndexOrThrow(Images.ImageColumns.DATE_TAKEN));
                    if (!TextUtils.isEmpty(takenTimeStr)) {
                        Log.d(TAG, "takenTime = " + takenTimeStr);
                        Log.d(TAG, "Date taken: " + DateUtil.longToString(Long.parseLong(takenTimeStr), "yyyy-MM-dd HH:mm:ss"));
                    }
                }
            }
            cursor.close();
        }

        return isOk;
    }


    /**
     * Applies the photo rule to videos of nine container types. A video with a path containing
     * /DCIM or /VID, or with an empty path, fails when it lies outside /data/ and its added year
     * is not 1970. Paths starting with /SYSTEM in any case are skipped.
     */
    private boolean checkVideoStatus(Context context) {


        boolean isOk = true;
        final Uri contentUri = Video.Media.EXTERNAL_CONTENT_URI;
        // Unlike the photo query, this one names its columns, so every getColumnIndexOrThrow below
        // must refer to one of these seven.
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{Video.Media.DATA, Video.Media.DISPLAY_NAME, Video.Media.DURATION,
                        Video.Media.SIZE, Video.Media.DATE_ADDED, Video.Media.DATE_MODIFIED, Video.Media.DATE_TAKEN},
                "mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=?",
                new String[]{"video/mp4", "video/3gpp", "video/avi", "video/rmvb", "video/vob", "video/flv", "video/x-matroska", "video/quicktime", "video/mpg",}, "date_added DESC");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                long originalDateCreated = -1;
                while (cursor.moveToNext()) {


                    String videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                    Log.d(TAG, "Video path = " + videoPath);


                    if (!TextUtils.isEmpty(videoPath)
                            && !videoPath.toUpperCase().contains("/DCIM")
                            && !videoPath.toUpperCase().contains("/VID")
                            ) {
                        Log.d(TAG, "Now only check video taken by camera, ignore " + videoPath);
                        continue;
                    }

                    // Reached only by camera-style or empty paths, so a system path that contains
                    // /DCIM is still skipped here.
                    if (!TextUtils.isEmpty(videoPath) && videoPath.toUpperCase().startsWith("/SYSTEM")) {
                        Log.d(TAG, "Now only check video taken by camera, ignore system video: " + videoPath);
                        continue;
                    }

                    String dateCreatedStr = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_ADDED));
                    Log.d(TAG, "createdTime = " + dateCreatedStr);
                    // Seconds are scaled to milliseconds as in the photo scan, and a null value
                    // throws in the same way.
                    long dateCreated = Long.parseLong(dateCreatedStr) * 1000;

                    if (originalDateCreated == -1) {
                        originalDateCreated = dateCreated;
                    }

                    Log.d(TAG, "Date created: " + DateUtil.longToString(Long.parseLong(dateCreatedStr) * 1000, "yyyy-MM-dd HH:mm:ss"));

                    Date dateCreate = new Date(Long.parseLong(dateCreatedStr) * 1000);
                    Log.d(TAG, "dateCreated.getYear() = " + dateCreate.getYear());


                    // As for photos, a year of 70 means a 1970 timestamp, which is tolerated
                    // together with /data/ paths.
                    if ((videoPath == null || !videoPath.startsWith("/data/")) && dateCreate.getYear() != 70) {
                        Log.d(TAG, "Exception");
                        isOk = false;
                        break;
                    } else {
                        Log.w(TAG, "It may be copied by system 1");
                    }

                    String modifyTimeStr = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED));
                    if (!TextUtils.isEmpty(modifyTimeStr)) {
                        Log.d(TAG, "modifyTime = " + modifyTimeStr);
                        Log.d(TAG, "Date modify: " + DateUtil.longToString(Long.parseLong(modifyTimeStr) * 1000, "yyyy-MM-dd HH:mm:ss"));
                    }

                    // DATE_TAKEN is already in milliseconds, so it is logged without scaling.
                    String takenTimeStr = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN));
                    if (!TextUtils.isEmpty(takenTimeStr)) {
                        Log.d(TAG, "takenTime = " + takenTimeStr);
                        Log.d(TAG, "Date taken: " + DateUtil.longToString(Long.parseLong(takenTimeStr), "yyyy-MM-dd HH:mm:ss"));
                    }
                }
            }
            cursor.close();
        }

        return isOk;
    }


    /**
     * Returns true when no installed package survives the filters, or when the few survivors look
     * like an unused bulk install. When usage access is granted, usage statistics for the past ten
     * years are loaded first. Packages sorted by first install time are then grouped into batches
     * and filtered one by one, and the labels of the survivors go to resultBean. With working
     * usage stats and at most five survivors, any foreground use fails and otherwise an all-batch
     * set passes. Without working stats, an all-batch set of at most three survivors passes.
     * Everything else fails.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private boolean checkInstalledApps(Context context, boolean isUseUsageStatsInfo, PackageManager pm, long currentSystemTime, FactoryResetDetectResultBean resultBean) {

        List<UsageStats> usageStatsList = new ArrayList<>();
        final int sysVersion = Build.VERSION.SDK_INT;
        Log.d(TAG, "sysVersion = " + sysVersion);

        boolean isUsageStatsWork = false;
        // The first call ever stores and returns currentSystemTime; later calls return the stored
        // value, so the window stays tied to the first run.
        long targetTime = getAiCleanCoreFirstRunTime(context, currentSystemTime);

        // One day, 86,400,000 ms, the slack used by the install-time window below.
        long MAX_INTERVAL = DateUtils.DAY_IN_MILLIS;

        List<String> installedApps = new ArrayList<>();
        List<PackageInfo> uninstallAppPacks = new ArrayList<>();

        String callingPackage = pm.getNameForUid(Binder.getCallingUid());
        boolean hasGetUsageStatsPermission = false;
        boolean hasGetPackageSizePermission = false;
        hasGetUsageStatsPermission = checkForGetUsageStatsPermission(context);
        hasGetPackageSizePermission = pm.checkPermission(Manifest.permission.GET_PACKAGE_SIZE, callingPackage) == PackageManager.PERMISSION_GRANTED;

        Log.d(TAG, "hasGetUsageStatsPermission = " + hasGetUsageStatsPermission + ", hasGetPackageSizePermission = " + hasGetPackageSizePermission);

        if (hasGetUsageStatsPermission) {
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            if (mUsageStatsManager != null) {
                try {
                    Calendar cal = Calendar.getInstance();
                    // Reaches ten years back from now in yearly buckets, so a package can appear
                    // in several buckets, whose foreground times are summed later.
                    cal.add(Calendar.YEAR, -10);

                    usageStatsList = mUsageStatsManager.queryUsageStats(
                            UsageStatsManager.INTERVAL_YEARLY, cal.getTimeInMillis(), System.currentTimeMillis());
                    // More than five entries are needed to treat usage stats as working; a device
                    // that returns five or fewer is handled as if stats were unavailable.
                    if (usageStatsList != null && usageStatsList.size() > 5) {
                        isUsageStatsWork = true;
                    }

                    // This loop only logs. mLaunchCount is read through reflection, and any
                    // failure to read it logs -1 instead.
                    for (UsageStats stat : usageStatsList) {
                        int count = 0;
                        try {
                            Field field = stat.getClass().getDeclaredField("mLaunchCount");
                            count = field.getInt(stat);
                        } catch (Exception e) {
                            e.printStackTrace();
                            count = -1;
                        }
                        Log.e(TAG, "Stat App :" + stat.getPackageName() + ", First time = " + stat.getFirstTimeStamp() + ", Last time = " + stat.getLastTimeStamp() + ", Used = "
                                + stat.getLastTimeUsed() + ", getTotalTimeInForeground = " + stat.getTotalTimeInForeground() + ", count = " + count);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        List<PackageInfo> packs = null;

        List<AppBatchInfo> appBatchInfos = new ArrayList<>();

        packs = pm.getInstalledPackages(0);

        // Ascending install order matters twice: calcBatchInfo groups neighbouring packages, and
        // the first package below supplies systemAppTime as the earliest install time.
        Collections.sort(packs, new TimeComparator());
        calcBatchInfo(packs, appBatchInfos);

        long systemAppTime = -1;
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            String packageName = p.packageName;
            // The label is used both for the input-method test and for the report in resultBean.
            String name = p.applicationInfo.loadLabel(pm).toString();
            Log.d(TAG, "=====================");
            Log.d(TAG, "packageInfo.packageName: " + p.packageName + ", name = " + name + ", enabled = " + p.applicationInfo.enabled);
            Log.d(TAG, "App Flag: " + Long.toHexString(p.applicationInfo.flags));
            Log.d(TAG, "Package sourceDir: " + p.applicationInfo.sourceDir);
            Log.d(TAG, "Package publicSourceDir: " + p.applicationInfo.publicSourceDir);

            // Known apps bypass the system-flag, install-window, 1970 and twenty-minute filters.
            // The prefix, /system/, source-directory, manufacturer and input-method filters still
            // apply to them.
            boolean isTopListApp = NamedAppBundleIds.isKnownApp(packageName);
            Log.d(TAG, "isTopListApp = " + isTopListApp);

            long firstInstallTime = p.firstInstallTime;
            long lastUpdateTime = p.lastUpdateTime;

            Log.d(TAG, "first install time : " + DateUtil.longToString(firstInstallTime, "yyyy-MM-dd HH:mm:ss") + " last update time :" + DateUtil.longToString(lastUpdateTime, "yyyy-MM-dd HH:mm:ss"));

            Log.d(TAG, "first install time : " + firstInstallTime);
            Log.d(TAG, "last install time : " + lastUpdateTime);
            Log.d(TAG, "targetTime : " + targetTime);
            Log.d(TAG, "MAX_INTERVAL : " + MAX_INTERVAL);
            Log.d(TAG, "firstSystemAppInstallTime : " + systemAppTime);
            Log.d(TAG, "isUsageStatsWork = " + isUsageStatsWork);


            // Set from the first package before any filter runs, so it holds the earliest install
            // time among all packages, system ones included.
            if (systemAppTime == -1) {
                systemAppTime = firstInstallTime;
            }


            if (!isTopListApp && ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                Log.d(TAG, "It is system app!");
                continue;
            }


            // Packages whose name starts with the prefix in this condition, compared in lower
            // case, are never reported.
            if (!TextUtils.isEmpty(packageName)
                    && (packageName.toLowerCase().startsWith("com.qualador"))

                    ) {
                continue;
            }


            if (!TextUtils.isEmpty(p.applicationInfo.sourceDir)
                    && p.applicationInfo.sourceDir.startsWith("/system/")) {
                Log.d(TAG, "It is pre installed app, ignore!");
                continue;
            }

            // An app under /data/ whose publicSourceDir differs from its sourceDir is treated as
            // preinstalled as well.
            if (!TextUtils.isEmpty(p.applicationInfo.sourceDir)
                    && p.applicationInfo.sourceDir.startsWith("/data/")
                    && !p.applicationInfo.sourceDir.equals(p.applicationInfo.publicSourceDir)) {
                Log.d(TAG, "It is pre installed app, sourceDir is not the same as publicSourceDir, ignore!");
                continue;
            }

            if (isDeviceManufacturerApp(packageName)) {
                Log.d(TAG, "It is device manufacturer's app, ignore!");
                continue;
            }
            if (isIMEApp(packageName, name)) {
                Log.d(TAG, "It is IME app, ignore!");
                continue;
            }


            // Skips apps whose install and last update both fall no earlier than one day before
            // the first-run time. Example: with the first run at T, an app installed and updated
            // at T minus 12 hours gives T plus 12 hours, which is at least T, so it is skipped. An
            // app installed at T minus 2 days gives T minus 1 day and stays. An old install with a
            // recent update also stays, because both times must pass.
            if (!isTopListApp && (firstInstallTime + MAX_INTERVAL >= targetTime) && (lastUpdateTime + MAX_INTERVAL >= targetTime)) {
                Log.w(TAG, "It may be installed by system after reset factory or install later than 爱清除!");
                continue;
            }

            Date dateCreate = new Date(firstInstallTime);
            // A 1970 install year marks the time as unset, so the app is treated as placed during
            // setup.
            if (!isTopListApp && dateCreate.getYear() == 70) {
                Log.w(TAG, "It may be installed by system after reset factory, because year is 1970!");
                continue;
            }

            // The window is 20 × 60 × 1000 = 1,200,000 ms on either side of systemAppTime.
            // Example: with the earliest package at E, an app installed at E plus 15 minutes
            // differs by 900,000 ms and is skipped; one at E plus 25 minutes differs by 1,500,000
            // ms and stays.
            if (!isTopListApp && systemAppTime != -1) {
                Log.d(TAG, "firstSystemAppInstallTime = " + systemAppTime + ", firstInstallTime = " + firstInstallTime + ", Math.abs( firstSystemAppInstallTime - firstInstallTime ) = " + Math.abs(systemAppTime - firstInstallTime));
                // Installed within 20 minutes of the first app
                if (Math.abs(systemAppTime - firstInstallTime) <= 20 * 60 * 1000L) {
                    Log.w(TAG, "It may be installed by system after reset factory 2!");
                    continue;
                }
            }

            // This flag is only logged and does not affect the outcome.
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                Log.d(TAG, "Package " + packageName + " FLAG_UPDATED_SYSTEM_APP");
            }


            // True only when a known app shows foreground time in the usage stats; such an app
            // skips the size checks and is reported.
            boolean hasCheckHasUse = false;
            if (hasGetUsageStatsPermission && isUsageStatsWork && isTopListApp) {

                long totalTimeInForeGround = 0;
                boolean hasFoundApp = false;
                // Foreground time is summed across every yearly bucket for this package, matching
                // names without regard to case.
                for (UsageStats stat : usageStatsList) {
                    if (stat.getPackageName() != null && stat.getPackageName().equalsIgnoreCase(packageName)) {
                        int count = 0;
                        try {
                            Field field = stat.getClass().getDeclaredField("mLaunchCount");
                            count = field.getInt(stat);
                        } catch (Exception e) {
                            e.printStackTrace();
                            count = -1;
                        }
                        Log.e(TAG, "App :" + stat.getPackageName() + ", First time = " + stat.getFirstTimeStamp() + ", Last time = " + stat.getLastTimeStamp() + ", Last Time Used = "
                                + stat.getLastTimeUsed() + ", getTotalTimeInForeground = " + stat.getTotalTimeInForeground() + ", count = " + count);
                        totalTimeInForeGround += stat.getTotalTimeInForeground();

                        hasFoundApp = true;
                    }
                }
                Log.d(TAG, "App :" + packageName + " totalTimeInForeGround = " + totalTimeInForeGround + ", hasFoundApp = " + hasFoundApp);


                // A known app that appears in the stats with zero total foreground time is
                // skipped; one absent from the stats falls through to the size checks.
                if (hasFoundApp && totalTimeInForeGround == 0) {
                    Log.d(TAG, "App :" + packageName + " has not used because totalTimeInForeGround is 0, ignore");
                    continue;
                }

                hasCheckHasUse = (hasFoundApp && totalTimeInForeGround > 0);

            }

            Log.d(TAG, "hasCheckAppUsed = " + hasCheckHasUse);

            // Before Android O, and with GET_PACKAGE_SIZE granted, sizes come from the blocking
            // legacy query. Otherwise the StorageStatsManager branch runs, and that branch itself
            // needs usage access. An app already shown as used bypasses both.
            if (sysVersion < Build.VERSION_CODES.O && hasGetPackageSizePermission && !hasCheckHasUse) {


                // Blocks until the size callback arrives. A null result skips the size rules, so
                // the app is reported.
                PackageStats packageStats = getPackageStatsSync(context, packageName);

                if (packageStats != null) {
                    Log.d(TAG, "dataSize = " + packageStats.dataSize + ", externalDataSize = " + packageStats.externalDataSize);
                    Log.d(TAG, "externalCacheSize = " + packageStats.externalCacheSize + ", cacheSize = " + packageStats.cacheSize);

                    // Thresholds, with 1 MiB equal to 1,048,576 bytes: ordinary apps are skipped
                    // with at most 1 MiB of data and 1 MiB of cache, internal and external
                    // combined. Apps on the big-data list get 5 MiB of each, and the one package
                    // named in the second branch gets 15 MiB of data with 1 MiB of cache. Example:
                    // an ordinary app with 800 KiB of data and 200 KiB of cache is skipped, while
                    // one with 2 MiB of data is reported.
                    if (!NamedAppBundleIds.isKnownNeedBigDataAndCacheApp(packageName)
                            && packageStats.dataSize + packageStats.externalDataSize <= 1024 * 1024
                            && packageStats.cacheSize + packageStats.externalCacheSize <= 1024 * 1024) {
                        Log.d(TAG, "Package " + packageName + " has not used, ignore, because data size is small");
                        continue;
                    } else if ("com.tencent.mm".equals(packageName)
                            && packageStats.dataSize + packageStats.externalDataSize <= 15 * 1024 * 1024
                            && packageStats.cacheSize + packageStats.externalCacheSize <= 1024 * 1024) {
                        Log.d(TAG, "Package " + packageName + " has not used, ignore, because data size is small");
                        continue;
                    } else if (NamedAppBundleIds.isKnownNeedBigDataAndCacheApp(packageName)
                            && packageStats.dataSize + packageStats.externalDataSize <= 5 * 1024 * 1024
                            && packageStats.cacheSize + packageStats.externalCacheSize <= 5 * 1024 * 1024) {
                        Log.d(TAG, "Package " + packageName + " has not used, ignore, because data size is small");
                        continue;
                    }
                }
            } else {


                if (hasGetUsageStatsPermission && !hasCheckHasUse) {
                    try {
                        // Stats are read for this user on the default storage volume. Any
                        // exception, such as an unknown package, is printed, and the app is then
                        // reported.
                        StorageStatsManager stats = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                        StorageStats storageStats = stats.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, android.os.Process.myUserHandle());
                        long cacheQuotaBytes = storageStats.getCacheBytes();
                        long dataQuotaBytes = storageStats.getDataBytes();
                        Log.d(TAG, "dataSize = " + dataQuotaBytes + ", cacheSize = " + cacheQuotaBytes);


                        // Same thresholds as the legacy branch, applied to getDataBytes and
                        // getCacheBytes without an internal and external split.
                        if (!NamedAppBundleIds.isKnownNeedBigDataAndCacheApp(packageName)
                                && dataQuotaBytes <= 1024 * 1024
                                && cacheQuotaBytes <= 1024 * 1024
                                ) {
                            Log.d(TAG, "Data size is too small, ignore");
                            continue;
                        } else if ("com.tencent.mm".equals(packageName)
                                && dataQuotaBytes <= 15 * 1024 * 1024
                                && cacheQuotaBytes <= 1024 * 1024
                                ) {
                            Log.d(TAG, "Package " + packageName + " has not used, ignore, because data size is small");
                            continue;
                        } else if (NamedAppBundleIds.isKnownNeedBigDataAndCacheApp(packageName)
                                && dataQuotaBytes <= 5 * 1024 * 1024
                                && cacheQuotaBytes <= 5 * 1024 * 1024
                                ) {
                            Log.d(TAG, "Data size is too small, ignore");
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }

            // found one application that has not been uninstalled
            Log.e(TAG, "Package " + packageName + " has not uninstalled");
            // installedApps holds the labels and uninstallAppPacks the matching PackageInfo
            // objects, index for index.
            installedApps.add(name);
            uninstallAppPacks.add(p);
        }

        Log.e(TAG, "===================DONE==============");
        if (installedApps.size() > 0) {

            if (resultBean != null) {
                resultBean.setInstalledApps(installedApps);
            }
            for (int index = 0; index < installedApps.size(); index++) {
                Log.d(TAG, "May be uninstalled APP[" + index + "]: " + installedApps.get(index));
            }


            // Stays true only if every reported package belongs to a batch of at least nine
            // installs, as computed by calcBatchInfo.
            boolean isAllBatchInstalled = true;
            if (uninstallAppPacks.size() > 0) {

                for (PackageInfo packageInfo : uninstallAppPacks) {
                    if (!isAppBatchInstalled(packageInfo.packageName, appBatchInfos)) {
                        isAllBatchInstalled = false;
                    }
                }

            }


            // With working stats and at most five survivors, any survivor whose summed foreground
            // time is above zero shows that the device was used, so the check fails. This reuses
            // the ten-year stats list.
            if (installedApps != null && installedApps.size() <= 5 && isUsageStatsWork) {

                boolean hasUsed = false;

                for (PackageInfo packageInfo : uninstallAppPacks) {
                    long totalTimeInForeGround = 0;
                    for (UsageStats stat : usageStatsList) {
                        if (stat.getPackageName() != null && stat.getPackageName().equalsIgnoreCase(packageInfo.packageName)) {
                            totalTimeInForeGround += stat.getTotalTimeInForeground();
                        }
                    }
                    if (totalTimeInForeGround > 0) {
                        hasUsed = true;
                        break;
                    }

                }

                Log.d(TAG, "Abnormal APP count = " + installedApps.size() + ", hasUsed = " + hasUsed + ", isAllBatchInstalled = " + isAllBatchInstalled + "");
                if (hasUsed) {
                    return false;
                }

                // Unused survivors that all came from batch installs are accepted as leftovers of
                // setup.
                if (isAllBatchInstalled) {
                    Log.d(TAG, "Found abnormal APP count = " + installedApps.size() + ", count less than 5 and all are batch installed, but all have not usage stats, so ignore");
                    return true;
                }

                return false;

            } else if (!isUsageStatsWork && isAllBatchInstalled && installedApps != null && installedApps.size() <= 3) {
                Log.d(TAG, "isUsageStatsWork not support and all are batch and count <= 3");
                return true;
            }

            // More survivors than these limits, or survivors outside a batch, fail the check.
            return false;

        } else {
            // No surviving package means nothing user-installed was found, so the check passes.
            return true;
        }
    }

    /**
     * Treats an app as an input method when its label contains the fixed marker string.
     * packageName is not consulted, and an empty label never matches.
     */
    private boolean isIMEApp(String packageName, String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        if (name.contains("输入法")) {
            return true;
        }

        return false;
    }

    /**
     * Returns true when DeviceUtils reports one of the two manufacturers and the package name, in
     * lower case, starts with one of that maker's prefixes listed here. On any other device it
     * returns false.
     */
    private boolean isDeviceManufacturerApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        if (DeviceUtils.isSamsung() && packageName.toLowerCase().startsWith("com.samsung")) {
            return true;
        }

        if (DeviceUtils.isXiaoMi() && (packageName.toLowerCase().startsWith("com.xiaomi") || packageName.toLowerCase().startsWith("com.miui") || packageName
                .toLowerCase().startsWith("com.mfashiongallery"))) {
            return true;
        }

        return false;
    }

    /**
     * Orders packages by ascending firstInstallTime. Comparing instead of subtracting keeps large
     * millisecond gaps from overflowing an int result. Ties return 0, and Collections.sort is
     * stable, so tied packages keep the order that getInstalledPackages returned.
     */
    class TimeComparator implements Comparator<PackageInfo> {


        @Override
        public int compare(PackageInfo o1, PackageInfo o2) {

            if (o1.firstInstallTime < o2.firstInstallTime) {
                return -1;
            } else if (o1.firstInstallTime > o2.firstInstallTime) {
                return 1;
            } else {
                return 0;
            }

        }


    }


    /**
     * Per-package batch flag built by calcBatchInfo; firstInstallTime is kept for the delta
     * logging there.
     */
    private static class AppBatchInfo {

        private boolean isBatch;
        private String packageName;
        private long firstInstallTime = 0;

        public AppBatchInfo(boolean isBatch, String packageName, long firstInstallTime) {
            this.isBatch = isBatch;
            this.packageName = packageName;
            this.firstInstallTime = firstInstallTime;
        }

        public boolean isBatch() {
            return isBatch;
        }

        public void setBatch(boolean batch) {
            isBatch = batch;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }

    /**
     * Splits a list already sorted by install time into runs in which each package was installed
     * less than 60 s after the one before it. Appends one AppBatchInfo per package, in list order,
     * and flags runs of at least nine packages as batches. A null or empty input, or a null output
     * list, leaves info untouched.
     */
    public void calcBatchInfo(List<PackageInfo> packageInfo, List<AppBatchInfo> info) {
        if (packageInfo == null || packageInfo.size() == 0 || info == null) {
            return;
        }

        int packageCount = packageInfo.size();
        // 60,000 ms is the largest gap allowed inside a run; 8 is the smallest count of follow-on
        // installs for a batch.
        long BATCH_INSTALLED_INTERVAL = 1000 * 60L;
        int BATCH_INSTALLED_TIME_AT_LEAST = 8;


        for (int firstIndex = 0; firstIndex < packageCount; ) {
            long lastInstallTime = packageInfo.get(firstIndex).firstInstallTime;
            int currentIndex = firstIndex + 1;
            for (; currentIndex < packageCount; currentIndex++) {
                PackageInfo p = packageInfo.get(currentIndex);
                // The gap is measured from the previous package, not from the first in the run, so
                // a run can last longer than a minute: nine installs 50 s apart span 400 s and
                // still form one run.
                if (p.firstInstallTime - lastInstallTime >= BATCH_INSTALLED_INTERVAL) {
                    break;
                }
                lastInstallTime = p.firstInstallTime;
            }
            // The run length minus one: a run of 9 packages gives 8, which meets the threshold,
            // while a run of 8 gives 7 and is not a batch. A lone package gives 0.
            int batchInstallCount = currentIndex - firstIndex - 1;
            boolean isBatch = !(batchInstallCount < BATCH_INSTALLED_TIME_AT_LEAST);
            // Every package in the run gets the same flag.
            for (int index = firstIndex; index < currentIndex && index < packageCount; index++) {
                PackageInfo p = packageInfo.get(index);
                info.add(new AppBatchInfo(isBatch, p.packageName, p.firstInstallTime));
            }

            // Jumping to the package that broke the run makes each package belong to exactly one
            // run.
            firstIndex = currentIndex;
        }

        if (info != null) {
            long time = 0;
            long delta = 0;
            for (AppBatchInfo appBatchInfo : info) {

                // Seconds since the previous entry, used only for logging. The first entry is
                // measured from zero, so its delta is its whole install time in seconds.
                delta = (appBatchInfo.firstInstallTime - time) / 1000;

                Log.d(TAG, "App " + appBatchInfo.packageName + ", isBatch = " + appBatchInfo.isBatch + ", delta = " + delta);

                time = appBatchInfo.firstInstallTime;
            }
        }

    }

    /**
     * Returns the batch flag of the first entry with this package name. An unknown name, an empty
     * list or a null list gives false.
     */
    private boolean isAppBatchInstalled(String packageName, List<AppBatchInfo> info) {

        if (info == null || info.size() <= 0) {
            return false;
        }

        for (AppBatchInfo appBatchInfo : info) {
            if (!TextUtils.isEmpty(appBatchInfo.packageName) && appBatchInfo.packageName.equals(packageName)) {
                return appBatchInfo.isBatch;
            }
        }

        return false;
    }


    //check whether the usage stats app op can be queried on this device
    public static boolean hasGetUsageStatsApi(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean hasGetUsageStatsApi = false;
            try {
                AppOpsManager appOpsManager = (AppOpsManager) context
                        .getSystemService(Context.APP_OPS_SERVICE);
                appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        android.os.Process.myUid(), context.getPackageName());
                // Reaching here means checkOpNoThrow did not throw. The mode it returned is
                // ignored, so a denied op still counts as available.
                hasGetUsageStatsApi = true;
            } catch (Exception e) {

            }

            return hasGetUsageStatsApi;


        } else {
            // Before KitKat the usage-stats op is treated as absent.
            return false;
        }
    }

    //Checking for PACKAGE_USAGE_STATS permission -- UsageStatsManager DATA ACCESS authorization
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean checkForGetUsageStatsPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        android.os.Process.myUid(), context.getPackageName());
                // Only MODE_ALLOWED counts; MODE_DEFAULT, MODE_IGNORED or an exception all give
                // false.
                return (mode == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the stored first-run time, or stores firstRunTime when nothing is stored yet.
     * Example: a first call with 1000 stores and returns 1000, and a later call with 5000 returns
     * 1000. apply() writes to disk asynchronously, but the value is visible at once to later reads
     * through the same preferences object in this process.
     */
    public long getAiCleanCoreFirstRunTime(Context context, long firstRunTime) {

        SharedPreferences mPrefs = context.getSharedPreferences("aicleancore", Context.MODE_PRIVATE);
        long time = mPrefs.getLong("ai_clean_core_first_run_time", -1);
        if (time == -1) {
            mPrefs.edit().putLong("ai_clean_core_first_run_time", firstRunTime).apply();
        } else {
            return time;
        }

        return firstRunTime;
    }

    /**
     * Calls the hidden PackageManager.getPackageSizeInfo through reflection and blocks the calling
     * thread on a latch until the observer reports. Returns the stats passed to the observer. If
     * the reflective lookup or call throws, it returns null without waiting.
     */
    public static PackageStats getPackageStatsSync(Context context, String packageName) {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<PackageStats> packageStatsRef = new AtomicReference<>();
        packageStatsRef.set(null);
        try {
            Method method = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            method.invoke(context.getPackageManager(), packageName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                    packageStatsRef.set(pStats);
                    latch.countDown();
                }
            });
            // There is no timeout here: the thread waits for as long as the callback takes.
            latch.await();
        } catch (Exception ex) {
        }

        return packageStatsRef.get();
    }


    /**
     * Requests the sizes of pkgName and shows them in a long toast with the cache, data and code
     * sizes formatted by Formatter. Reflection failures reach the caller as the declared
     * exceptions.
     */
    public static void getPkgSize(final Context context, String pkgName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method getPackageSizeInfo = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        getPackageSizeInfo.invoke(context.getPackageManager(), pkgName, new IPackageStatsObserver.Stub() {
            @Override
            public void onGetStatsCompleted(final PackageStats pStats, final boolean succeeded) throws RemoteException {
                // Toast needs a Looper on the thread that creates it, so one is prepared here.
                // Looper.loop then keeps this callback thread serving messages and does not
                // return.
                Looper.prepare();
                Toast toast = Toast
                        .makeText(
                                context,
                                "缓存大小=" + Formatter.formatFileSize(context, pStats.cacheSize) +
                                        "\n数据大小=" + Formatter.formatFileSize(context, pStats.dataSize) +
                                        "\n程序大小=" + Formatter.formatFileSize(context, pStats.codeSize),
                                Toast.LENGTH_LONG);
                toast.show();
                // The VdsAgent hook receives the same toast when its class check passes.
                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    VdsAgent.showToast(toast);
                }
                Looper.loop();
            }
        });
    }

    /**
     * Uses 365-day years. For example, yearInterval 1 subtracts 31,536,000,000 ms.
     */
    private long getStartTime(long time, long yearInterval) {
        // The L suffixes keep the product in long arithmetic. In int, one 365-day year in
        // milliseconds (31,536,000,000) would already overflow past 2,147,483,647.
        return time - yearInterval * 365L * 24L * 3600L * 1000L;
    }

}
