/*
 * Backs the system content URIs in Robolectric tests with SQLite. install registers this class
 * under five authorities, Robolectric makes one instance per authority, and onCreate gives each
 * its own in-memory database. Every query, insert, update and delete maps the uri through table(),
 * which creates the table on first use, and filters by row id through where(). The static insert
 * and count helpers go through the content resolver, as app code does.
 */
package com.qualador.testutil;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's content providers (media, SMS, call log, contacts, calendar), which Robolectric
 * lacks, as one in-memory SQLite table per path, with the columns the app and the core use.
 * A trailing numeric path segment addresses one row by _id; query parameters are ignored.
 * Contacts batches keep the platform's rule: 500 operations between yield points fail.
 */
public class PhoneDataProvider extends ContentProvider {
    /**
     * Keyed by authority plus path without a trailing id and shared by all instances; a uri whose
     * key is missing here is rejected.
     */
    private static final Map<String, String[]> TABLES = new HashMap<>();

    static {
        table("media/external/images/media", "_data", "mime_type", "date_added", "date_modified", "datetaken", "_display_name");
        table("media/external/video/media", "_data", "mime_type", "date_added", "date_modified", "datetaken", "_display_name", "duration", "_size");
        table("media/external/images/thumbnails", "_data", "image_id");
        table("sms", "address", "person", "body", "date", "type");
        table("call_log/calls", "number", "date", "type", "name");
        table("com.android.contacts/raw_contacts", "account_type", "account_name");
        table("com.android.contacts/contacts", "display_name", "sort_key");
        table("com.android.contacts/data", "raw_contact_id", "mimetype", "data1");
        table("com.android.contacts/groups", "title");
        table("com.android.contacts/profile/raw_contacts", "account_type", "account_name");
        table("com.android.calendar/calendars", "name", "account_name");
        table("com.android.calendar/events", "title", "calendar_id");
        table("com.android.calendar/reminders", "event_id");
    }

    private SQLiteDatabase db;

    private static void table(String key, String... columns) {
        TABLES.put(key, columns);
    }

    /**
     * Registers one provider for each authority the tables name.
     */
    public static void install() {
        // Each authority must be the first part of some TABLES key, or its uris fail as unknown.
        for (String authority : new String[]{"media", "sms", "call_log", "com.android.contacts", "com.android.calendar"}) {
            Robolectric.setupContentProvider(PhoneDataProvider.class, authority);
        }
    }

    /**
     * Inserts one row given as column, value pairs.
     */
    public static Uri insert(Context context, Uri uri, Object... columnValues) {
        ContentValues values = new ContentValues();
        // Arguments alternate column and value; each value is stored as its String.valueOf text,
        // null as "null", and since the columns have no declared type SQLite keeps it as text.
        for (int i = 0; i < columnValues.length; i += 2) {
            values.put((String) columnValues[i], String.valueOf(columnValues[i + 1]));
        }
        return context.getContentResolver().insert(uri, values);
    }

    public static int count(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    /**
     * The table for the uri, created on first use; the row id, if the path ends in one, is put
     * in id[0].
     */
    private String table(Uri uri, long[] id) {
        List<String> segments = uri.getPathSegments();
        int end = segments.size();
        if (end > 0 && TextUtils.isDigitsOnly(segments.get(end - 1))) {
            id[0] = Long.parseLong(segments.get(end - 1));
            end--;
        }
        String key = uri.getAuthority() + (end == 0 ? "" : "/" + TextUtils.join("/", segments.subList(0, end)));
        String[] columns = TABLES.get(key);
        if (columns == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Non-alphanumerics become underscores so the key is a valid SQL name:
        // com.android.contacts/data becomes t_com_android_contacts_data.
        String name = "t_" + key.replaceAll("[^A-Za-z0-9]", "_");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TextUtils.join(", ", columns) + ")");
        return name;
    }

    private static String where(long id, String selection) {
        if (id < 0) {
            return selection;
        }
        // An id of -1, which callers seed, means no id segment. With id 7 and selection type = ?
        // the clause is _id = 7 AND (type = ?); the parentheses keep an OR in the selection inside
        // the id filter.
        return "_id = " + id + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        long[] id = {-1};
        String table = table(uri, id);
        return db.query(table, projection, where(id[0], selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // An id at the end of the insert uri is dropped; the row gets the next autoincrement _id.
        long rowId = db.insert(table(uri, new long[]{-1}), null, values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        long[] id = {-1};
        String table = table(uri, id);
        // With no selection, "1" matches every row and makes SQLiteDatabase.delete return the
        // number of rows deleted.
        return db.delete(table, where(id[0], selection == null ? "1" : selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        long[] id = {-1};
        String table = table(uri, id);
        return db.update(table, values, where(id[0], selection), selectionArgs);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Counts operations since the last yield point; an operation allowing yield, except the
        // first, starts a new run counting itself. All count, but only a contacts one reaching 500
        // throws, with its index: 500 without a yield fail at 499.
        int sinceYield = 0;
        for (int i = 0; i < operations.size(); i++) {
            ContentProviderOperation operation = operations.get(i);
            if (i > 0 && operation.isYieldAllowed()) {
                sinceYield = 0;
            }
            if (++sinceYield >= 500 && "com.android.contacts".equals(operation.getUri().getAuthority())) {
                throw new OperationApplicationException("Too many content provider operations between yield points", i);
            }
        }
        // The check finishes before anything is applied, so a rejected batch changes nothing;
        // super applies each operation through this provider's insert, update and delete.
        return super.applyBatch(operations);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
