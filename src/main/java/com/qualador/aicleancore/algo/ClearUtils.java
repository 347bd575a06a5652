/*
 * Wipes the phone's media, SMS, call log, calendar and contacts through the ContentResolver, and
 * deletes folder trees on disk. Each plain delete method sends one provider delete with no
 * selection, so it asks for every row of that table. deleteMedia first deletes the files the media
 * rows point at, because the paths are lost once the rows go. deepClearContact chains the contact
 * steps: it empties the tables, fills the contacts database with made-up contacts and groups and
 * removes them again through insertAndRemove, then sweeps contacts and groups once more.
 */
package com.qualador.aicleancore.algo;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * Deletes the phone's user data through the ContentResolver. Contact rows are deleted as a sync
 * adapter, so the provider removes them instead of only marking them deleted.
 */
public class ClearUtils {
    private static final String TAG = "ClearUtils";
    /**
     * Made-up contacts and groups inserted and removed again, so freed database pages are
     * overwritten.
     */
    private static final int MOCK_COUNT = 200;

    /**
     * Taken once from the Context given to the constructor; every method works through it.
     */
    private final ContentResolver resolver;
    /**
     * Used only to make up the mock names and phone numbers.
     */
    private final Random random = new Random();

    public ClearUtils(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * Adds CALLER_IS_SYNCADAPTER=true; with it the contacts provider removes rows outright instead
     * of flagging them DELETED and waiting for a sync.
     */
    private static Uri asSyncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }

    public void deleteAllImg() {
        deleteMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public void deleteAllVideos() {
        deleteMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    // 删除媒体文件及其记录
    private void deleteMedia(Uri uri) {
        // Only the DATA column, the file path, is read, and the files are deleted before the rows,
        // since the paths cannot be looked up once the rows are gone.
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // An empty path is skipped, and a failed file delete is only logged; one stuck
                // file does not stop the rest, and its row is still deleted below.
                if (!TextUtils.isEmpty(path) && !new File(path).delete()) {
                    Log.d(TAG, "Delete failed: " + path);
                }
            }
            cursor.close();
        }
        // The delete with no selection asks for every row of the table, and the logged count is
        // how many the provider reports it removed.
        Log.d(TAG, "Deleted rows of " + uri + ": " + resolver.delete(uri, null, null));
    }

    public void deleteAllSms() {
        resolver.delete(Uri.parse("content://sms"), null, null);
    }

    public void deleteAllCallLog() {
        resolver.delete(CallLog.Calls.CONTENT_URI, null, null);
    }

    public void deleteAllCalendars() {
        resolver.delete(CalendarContract.Events.CONTENT_URI, null, null);
        resolver.delete(CalendarContract.Calendars.CONTENT_URI, null, null);
    }

    public void removeRawContacts() {
        // Raw contacts hold the stored entries and are purged as sync adapter; removeContacts goes
        // through the aggregated Contacts table without that flag.
        resolver.delete(asSyncAdapter(ContactsContract.RawContacts.CONTENT_URI), null, null);
    }

    public void removeContacts() {
        resolver.delete(ContactsContract.Contacts.CONTENT_URI, null, null);
    }

    public void removeRawContactGroups() {
        resolver.delete(asSyncAdapter(ContactsContract.Groups.CONTENT_URI), null, null);
    }

    public void removeContactGroups() {
        resolver.delete(ContactsContract.Groups.CONTENT_URI, null, null);
    }

    public void removeUserProfile() {
        resolver.delete(asSyncAdapter(ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI), null, null);
    }

    public void removePhoneLookup() {
        // Removes only the phone-number data rows, chosen by MIME type, across all contacts.
        resolver.delete(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.MIMETYPE + "=?",
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
    }

    /**
     * Inserts made-up contacts, each with a name and a number, then removes them again.
     */
    public void mockContact() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (int i = 0; i < MOCK_COUNT; i++) {
            // Each round adds three operations: a raw contact, then its name row and its number
            // row. Both point back at the raw contact through its index in ops, read before the
            // add; round 0 uses index 0, round 1 uses index 3.
            int rawIndex = ops.size();
            // Null account type and name make a local contact that belongs to no account.
            ops.add(ContentProviderOperation.newInsert(asSyncAdapter(ContactsContract.RawContacts.CONTENT_URI))
                    .withYieldAllowed(true)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Mock" + random.nextInt(1000000))
                    .build());
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, "1" + (3000000000L + random.nextInt(999999999)))
                    .build());
        }
        // All 600 inserts go in one batch; the removal step keys only on the results of the
        // raw-contact inserts.
        insertAndRemove(ContactsContract.AUTHORITY, ops, ContactsContract.RawContacts.CONTENT_URI);
    }

    /**
     * Inserts made-up contact groups, then removes them again.
     */
    public void mockGroup() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (int i = 0; i < MOCK_COUNT; i++) {
            ops.add(ContentProviderOperation.newInsert(asSyncAdapter(ContactsContract.Groups.CONTENT_URI))
                    .withValue(ContactsContract.Groups.TITLE, "Mock" + random.nextInt(1000000))
                    .build());
        }
        insertAndRemove(ContactsContract.AUTHORITY, ops, ContactsContract.Groups.CONTENT_URI);
    }

    /**
     * Applies the inserts, then deletes, as sync adapter, each inserted row of rowsUri by its id.
     */
    private void insertAndRemove(String authority, ArrayList<ContentProviderOperation> ops, Uri rowsUri) {
        try {
            // applyBatch returns one result per operation, in order. Only results whose URI starts
            // with rowsUri become deletes: the raw contacts qualify, while the Data rows under
            // /data/ do not.
            ContentProviderResult[] results = resolver.applyBatch(authority, ops);
            ArrayList<ContentProviderOperation> deletes = new ArrayList<>();
            for (ContentProviderResult result : results) {
                if (result.uri != null && result.uri.toString().startsWith(rowsUri.toString())) {
                    deletes.add(ContentProviderOperation.newDelete(
                            asSyncAdapter(ContentUris.withAppendedId(rowsUri, ContentUris.parseId(result.uri)))).build());
                }
            }
            resolver.applyBatch(authority, deletes);
        } catch (Exception e) {
            Log.e(TAG, "Mock data failed", e);
        }
    }

    /**
     * Every contact step, in the order the cleaning screen runs them.
     */
    public void deepClearContact() {
        // The first deletions empty the tables, the mock round then writes and removes 200
        // contacts and 200 groups, and the final plain deletes sweep whatever the aggregate and
        // group tables still list.
        removeRawContacts();
        removeContacts();
        removeRawContactGroups();
        removeUserProfile();
        removePhoneLookup();
        mockContact();
        mockGroup();
        removeContacts();
        removeContactGroups();
    }

    /**
     * Deletes everything below the folder; the folder itself stays.
     */
    public void delDir(String dirPath) {
        // listFiles gives null when the path is not a readable folder, which also ends the
        // recursion at that point.
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Contents are removed first because File.delete removes only an empty folder; a
                // failed delete is ignored.
                delDir(file.getPath());
            }
            file.delete();
        }
    }
}
