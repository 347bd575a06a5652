/*
 * Runs ClearCommonDataTask against the phone's data providers, installed by PhoneDataProvider, and
 * mounted external storage. runTask executes the task, waits for its background work with get,
 * then idles the main looper so its progress updates reach RecordingTask, which records the type
 * of each. One test fills every table and folder and checks the published types in order and that
 * all was removed. The other replaces the call-log provider with one that refuses deletes, to show
 * a failing step stops the run.
 */
package com.qualador.aicleancore.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.qualador.testutil.PhoneDataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClearCommonDataTaskTest {
    /**
     * Content URI of the SMS table, filled through PhoneDataProvider like the others.
     */
    private static final Uri SMS = Uri.parse("content://sms");
    private final Context context = RuntimeEnvironment.getApplication();
    private File sdcard;

    /** The call log provider as it answers an app without WRITE_CALL_LOG. */
    public static class DeniedCallLog extends PhoneDataProvider {
        /**
         * Throws on every delete; other calls keep PhoneDataProvider's behaviour.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new SecurityException("Permission Denial");
        }
    }

    /** Records the types published by onProgressUpdate. */
    private static class RecordingTask extends ClearCommonDataTask {
        /**
         * One entry per update, in the order the main thread received them.
         */
        final List<Long> types = new ArrayList<>();

        RecordingTask(Context context) {
            super(context);
        }

        /**
         * Does not call super, so only the first value of each update is recorded.
         */
        @Override
        protected void onProgressUpdate(Long... values) {
            types.add(values[0]);
        }
    }

    @Before
    public void setUp() {
        PhoneDataProvider.install();
        // Mounted so the task treats external storage as usable and wipes it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sdcard = Environment.getExternalStorageDirectory();
    }

    private RecordingTask runTask() throws Exception {
        RecordingTask task = new RecordingTask(context);
        task.execute();
        // get blocks until the background work ends; the updates it published stay queued on the
        // main looper until the idle below.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    private static File file(File dir, String path) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        // createNewFile must report a new file, so a file left over from another test fails here.
        assertTrue(file.createNewFile());
        return file;
    }

    private int rows(Uri uri, String selection) {
        // Counts rows matching the raw selection, or all rows when it is null, and closes the
        // cursor.
        Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void wipesMediaCallLogContactsSmsExternalStorageAndCalendarsInOrder() throws Exception {
        // One image lies outside external storage, so only the media step can delete it.
        File image = file(context.getFilesDir(), "Camera/a.jpg");
        File video = file(sdcard, "DCIM/b.mp4");
        File nested = file(sdcard, "Download/x/y.txt");
        PhoneDataProvider.insert(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", image.getPath());
        PhoneDataProvider.insert(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data", video.getPath());
        PhoneDataProvider.insert(context, CallLog.Calls.CONTENT_URI, "number", "10086");
        PhoneDataProvider.insert(context, ContactsContract.RawContacts.CONTENT_URI, "account_name", "me");
        PhoneDataProvider.insert(context, ContactsContract.Contacts.CONTENT_URI, "display_name", "Alice");
        PhoneDataProvider.insert(context, ContactsContract.Data.CONTENT_URI, "raw_contact_id", 1,
                "mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", "13900000000");
        PhoneDataProvider.insert(context, ContactsContract.Groups.CONTENT_URI, "title", "Friends");
        PhoneDataProvider.insert(context, SMS, "address", "10086", "body", "hi");
        PhoneDataProvider.insert(context, CalendarContract.Calendars.CONTENT_URI, "name", "Work");
        PhoneDataProvider.insert(context, CalendarContract.Events.CONTENT_URI, "title", "Meeting");

        RecordingTask task = runTask();

        // Seven steps publish 1 to 7 in turn and 100 follows once all are done.
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 100]", task.types.toString());
        assertTrue(task.isSuccess());
        for (Uri uri : new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                CallLog.Calls.CONTENT_URI, ContactsContract.RawContacts.CONTENT_URI, ContactsContract.Contacts.CONTENT_URI,
                ContactsContract.Groups.CONTENT_URI, SMS, CalendarContract.Calendars.CONTENT_URI,
                CalendarContract.Events.CONTENT_URI}) {
            // The URI is the assert message, so a failure names the table left with rows.
            assertEquals(uri.toString(), 0, PhoneDataProvider.count(context, uri));
        }
        // The stand-in does not cascade, so the data rows (name and number) of the 200 made-up
        // contacts stay; the real one is gone.
        assertEquals(400, rows(ContactsContract.Data.CONTENT_URI, null));
        // The inserted contact's number has no data row left.
        assertEquals(0, rows(ContactsContract.Data.CONTENT_URI, "data1 = '13900000000'"));
        // Files go, and so does the emptied folder x, but the storage root itself stays, empty.
        assertFalse(image.exists() || video.exists() || nested.exists() || nested.getParentFile().exists());
        assertTrue(sdcard.exists());
        assertEquals(0, sdcard.list().length);
    }

    @Test
    public void madeUpContactsAreWrittenThenRemoved() {
        // No raw contact rows remain, so mockContact removes the contacts it writes.
        new ClearUtils(context).mockContact();
        assertEquals(0, rows(ContactsContract.RawContacts.CONTENT_URI, null));
        // Each has a name and a number; the stand-in keeps them, the phone deletes them with their contact.
        assertEquals(400, rows(ContactsContract.Data.CONTENT_URI, null));
    }

    @Test
    public void aFailingStepSkipsTheRestAndStillPublishesAllDone() throws Exception {
        // Registers DeniedCallLog under the call_log authority, so deleting the call log throws.
        Robolectric.setupContentProvider(DeniedCallLog.class, "call_log");
        PhoneDataProvider.insert(context, SMS, "address", "10086");
        File kept = file(sdcard, "kept.txt");

        RecordingTask task = runTask();

        // The run stops after type 2, skips the remaining steps, still publishes 100, and reports
        // no success.
        assertEquals("[1, 2, 100]", task.types.toString());
        assertFalse(task.isSuccess());
        // Later steps did not run: the SMS row and the file on storage are both still there.
        assertEquals(1, PhoneDataProvider.count(context, SMS));
        assertTrue(kept.exists());
    }
}
