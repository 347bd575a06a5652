/*
 * Checks and requests the runtime permissions the app splits into two sets: storage, and the
 * personal-data providers (SMS, contacts, call log, calendar). It also reads each of those
 * providers once. Every check goes through missing(), which cuts a set down to the permissions not
 * yet granted. The have and count methods read whether that list is empty or how long it is, and
 * requestOtherPermission asks only for what is still missing. The answers come back to the
 * activity's onRequestPermissionsResult under one of the two request codes, which is how the
 * caller tells the two requests apart.
 */
package com.qualador.aiclean.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The storage permission, asked with request code 10086, and the other permissions the clean
 * steps need (SMS, contacts, call log, calendar), asked with 10087.
 */
public class AiCleanPermissionUtils {
    private static final String TAG = "AiCleanPermissionUtils";
    public static final int REQUEST_CODE_STORAGE = 10086;
    public static final int REQUEST_CODE_OTHER = 10087;

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private static final String[] OTHER_PERMISSIONS = {
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
    };

    /**
     * Keeps the order of the input and builds a fresh list on every call, so each caller sees the
     * grant state at that moment; an empty array gives an empty list.
     */
    private static List<String> missing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    public static boolean haveStoragePermission(Context context) {
        return missing(context, STORAGE_PERMISSIONS).isEmpty();
    }

    /**
     * Asks for the whole storage set whether or not part of it is already granted, unlike
     * requestOtherPermission.
     */
    public static void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_CODE_STORAGE);
    }

    public static boolean haveOtherPermission(Context context) {
        return missing(context, OTHER_PERMISSIONS).isEmpty();
    }

    /**
     * Counts from the same fresh check; for example, with only the two calendar permissions
     * granted it returns 5 of the 7.
     */
    public static int getNeedOtherPermissionCount(Context context) {
        return missing(context, OTHER_PERMISSIONS).size();
    }

    public static void requestOtherPermission(Activity activity) {
        // Only the permissions still missing are asked for; the activity passed in is also the
        // Context used for the check.
        ActivityCompat.requestPermissions(activity, missing(activity, OTHER_PERMISSIONS).toArray(new String[0]), REQUEST_CODE_OTHER);
    }

    /**
     * One real read of each provider, for systems that grant a permission only on first use.
     */
    public static void tryRequestPermissionAPI(Context context) {
        // Each provider is queried with no projection, selection or sort, only to touch it; the
        // cursor's rows are never read.
        Uri[] uris = {Uri.parse("content://sms"), ContactsContract.Contacts.CONTENT_URI,
                CallLog.Calls.CONTENT_URI, CalendarContract.Events.CONTENT_URI};
        for (Uri uri : uris) {
            // The try sits inside the loop, so a refused or absent provider, for example one that
            // throws a SecurityException, does not stop the reads of the rest.
            try {
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Log.d(TAG, "Read failed: " + uri, e);
            }
        }
    }
}
