/*
 * Drives the whole clean on the main screen under Robolectric. setUp resets app state, stops
 * StubServer, installs PhoneDataProvider, mounts external storage and grants the storage, SMS,
 * contacts, call log and calendar permissions. Each test then sets free space, seeds provider rows
 * and files, and taps the start button through startClean. It then polls until the screen or the
 * AiCleanManager singleton reaches the state being checked. The four tests cover a full run, a
 * wipe with no folder to write into, stopping through the exit dialog, and a step whose query is
 * refused.
 */
package com.qualador.aiclean.hsm;

import static com.qualador.testutil.ExternalStorage.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualador.aiclean.R;
import com.qualador.aiclean.ui.ExitDialog;
import com.qualador.aiclean.ui.MainActivity;
import com.qualador.aicleancore.algo.AiCleanManager;
import com.qualador.testutil.AppState;
import com.qualador.testutil.HeldWipe;
import com.qualador.testutil.PhoneDataProvider;
import com.qualador.testutil.Poll;
import com.qualador.testutil.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/**
 * The main screen's clean, started from the start card with every permission granted.
 */
@RunWith(RobolectricTestRunner.class)
public class CleaningRunTest {
    /**
     * SMS rows are seeded into and counted from this URI. RefusingProvider is registered under its
     * authority "sms".
     */
    private static final Uri SMS = Uri.parse("content://sms");
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * setUp takes it from the shadowed environment, and the unwritable-wipe test deletes it.
     */
    private File sdcard;
    /**
     * startClean sets this field, and rowText, header and exitDialogButton read views from it, so
     * they need startClean to run first.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        AppState.reset();
        StubServer.stop();
        PhoneDataProvider.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sdcard = Environment.getExternalStorageDirectory();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    /** The same free space on external storage and the data dir, so the wipe takes one disk at once. */
    private void freeSpace(int freeBlocks) {
        for (String path : new String[]{sdcard.getPath(), Environment.getDataDirectory().getPath()}) {
            // Total blocks are twice the free count, and free and available are equal.
            // freeSpace(10240) registers 20480 total, 10240 free and 10240 available for both
            // paths.
            ShadowStatFs.registerStats(path, 2 * freeBlocks, freeBlocks, freeBlocks);
        }
    }

    private void startClean() {
        // setup() takes the activity through create, start and resume, so the start button exists
        // before it is clicked.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.start_btn).performClick();
    }

    private TextView rowText(int row, int id) {
        ViewGroup rows = activity.findViewById(R.id.cleaning_layout);
        // Row indexes count the children of cleaning_layout from the top. The full-run test
        // expects six rows, and index 4 and 5 are the wipe row and the last row.
        return rows.getChildAt(row).findViewById(id);
    }

    private TextView header() {
        return activity.findViewById(R.id.cleaning_progress_text);
    }

    /** Back, then the given button of the exit dialog that it shows. */
    private void exitDialogButton(int which) {
        activity.onBackPressed();
        // onBackPressed shows ExitDialog as a fragment. Idling the main looper lets the fragment
        // transaction run, so findFragmentByTag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ExitDialog.class.getSimpleName())).getDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        // Idles again so that the dismissal posted by the button click runs before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Both buttons close the dialog. Only the clean's state afterwards tells them apart.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cleanCountsAndDeletesEachKindThenWipesTheDisk() throws Exception {
        freeSpace(10240);
        // Only four of these paths get provider rows; the .trash picture exists as a file alone.
        // The first row still expects 5, one for each path, and every path must be gone
        // afterwards.
        String[] files = {file("DCIM/a.jpg"), file("DCIM/b.jpg"), file("DCIM/v.mp4"), file(".trash/h.jpg"), file("thumbs/t.jpg")};
        PhoneDataProvider.insert(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", files[0]);
        PhoneDataProvider.insert(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", files[1]);
        PhoneDataProvider.insert(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data", files[2]);
        // The thumbnail row names image_id 99, which no image row has.
        PhoneDataProvider.insert(context, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, "_data", files[4], "image_id", 99);
        for (int i = 0; i < 3; i++) {
            // Three SMS rows, so row 1 expects 3.
            PhoneDataProvider.insert(context, SMS, "address", "1000" + i, "body", "hi");
        }
        for (int i = 0; i < 2; i++) {
            // Each contact gets one raw contact row and one contact row. Row 2 expects 2, so
            // contacts are counted once each, not once per row.
            PhoneDataProvider.insert(context, ContactsContract.RawContacts.CONTENT_URI, "account_type", "local");
            PhoneDataProvider.insert(context, ContactsContract.Contacts.CONTENT_URI, "display_name", "Contact" + i);
        }
        PhoneDataProvider.insert(context, CallLog.Calls.CONTENT_URI, "number", "10086");
        // The calendar and event rows have no row on screen, yet both tables must be empty after
        // the clean.
        PhoneDataProvider.insert(context, CalendarContract.Calendars.CONTENT_URI, "name", "home");
        PhoneDataProvider.insert(context, CalendarContract.Events.CONTENT_URI, "title", "sale", "calendar_id", 1);

        startClean();
        // The header is checked right after the click, before any polling. So the click itself
        // switches the screen to the running text.
        assertEquals("正在清理...", header().getText().toString());
        Poll.until(() -> "清理完成".equals(header().getText().toString()));

        String[] rows = {"照片/视频5条", "短信3条", "通讯录2条", "通话记录1条", "磁盘深度粉碎", "恢复出厂设置"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], rowText(i, R.id.progress_text).getText().toString());
        }
        // Only row 5 has this status text. The other rows are checked by their label alone.
        assertEquals("需手动确认", rowText(5, R.id.status_text).getText().toString());
        // The wipe row reads 100% once the clean is done.
        assertEquals("(进行中...100%)", rowText(4, R.id.in_progress_text).getText().toString());
        assertFalse(AiCleanUIManager.getInstance().isCleaning());
        // Groups is checked even though nothing was seeded there; the clean must leave it empty
        // too.
        for (Uri uri : new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, SMS, ContactsContract.RawContacts.CONTENT_URI,
                ContactsContract.Contacts.CONTENT_URI, ContactsContract.Groups.CONTENT_URI, CallLog.Calls.CONTENT_URI,
                CalendarContract.Calendars.CONTENT_URI, CalendarContract.Events.CONTENT_URI}) {
            assertEquals(uri.toString(), 0, PhoneDataProvider.count(context, uri));
        }
        for (String path : files) {
            assertFalse(path, new File(path).exists());
        }
        // Files ending in .BIT in the storage root are the wipe's leftovers. After a finished
        // clean, none may remain.
        assertEquals(0, sdcard.listFiles((dir, name) -> name.endsWith(".BIT")).length);
        // No coupon without the server.
        assertNull(activity.findViewById(R.id.coupon_text));
        // The finished wipe no longer holds the screen's listener.
        AiCleanManager manager = AiCleanManager.getInstance(context);
        // sListeners is private and is read by reflection. It is polled because the listener may
        // be removed after the header already shows the done text.
        Poll.until(() -> ReflectionHelpers.<List<?>>getField(manager, "sListeners").isEmpty());
    }

    @Test
    public void wipeThatCannotWriteEndsTheClean() throws Exception {
        freeSpace(10240);
        // Deleting the storage root leaves the wipe no folder to write into. A directory deletes
        // only when it is empty, so assertTrue checks that the setup took effect.
        assertTrue(sdcard.delete());   // no folder for the wipe's files
        startClean();
        // The click sets the cleaning flag synchronously.
        assertTrue(AiCleanUIManager.getInstance().isCleaning());
        // The start button comes back once the clean is abandoned, so the test polls for its view.
        Poll.until(() -> activity.findViewById(R.id.start_btn) != null);
        assertFalse(AiCleanUIManager.getInstance().isCleaning());
        // A failed wipe leaves the manager in ERROR_STAGE. The refused-query test instead ends in
        // IDLE_STAGE.
        assertEquals(AiCleanManager.ERROR_STAGE, AiCleanManager.getInstance(context).getCurrentStage());
    }

    @Test
    public void backWhileCleaningAsksAndStopEndsTheWipe() throws Exception {
        freeSpace(10240);
        // The wipe's worker waits in its first progress report, before any writer starts, so the
        // wipe is still running when it is stopped.
        HeldWipe held = new HeldWipe();
        AiCleanManager manager = AiCleanManager.getInstance(context);
        // Added before the click so that the listener is in place for the wipe's first progress
        // report.
        manager.addStageChangeListener(held);
        startClean();
        // Waits for the wipe stage so that the back press reaches a wipe that is running.
        Poll.until(() -> manager.getCurrentStage() == AiCleanManager.WIPE_DATA_STAGE);

        exitDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AiCleanUIManager.getInstance().isCleaning());
        // The negative button leaves both the cleaning flag and the manager's stage as they were.
        assertEquals(AiCleanManager.WIPE_DATA_STAGE, manager.getCurrentStage());

        exitDialogButton(DialogInterface.BUTTON_POSITIVE);

        // The screen goes back to the start card at once. The manager reaches IDLE_STAGE later,
        // which is why the poll follows.
        assertFalse(AiCleanUIManager.getInstance().isCleaning());
        assertNotNull(activity.findViewById(R.id.start_btn));
        assertNull(activity.findViewById(R.id.cleaning_layout));
        Poll.until(() -> manager.getCurrentStage() == AiCleanManager.IDLE_STAGE);

        // A new clean runs to its end.
        held.release();
        // held was released just before this click, so the second wipe is not stopped in its first
        // report and can run to the end.
        activity.findViewById(R.id.start_btn).performClick();
        Poll.until(() -> "清理完成".equals(header().getText().toString()));
    }

    /** A phone that refuses to read its SMS. */
    public static class RefusingProvider extends PhoneDataProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query throws, whatever its URI. It is registered only under the "sms"
            // authority, so only SMS reads fail.
            throw new SecurityException("Permission Denial: " + uri);
        }
    }

    @Test
    public void failingStepStopsTheCleanBeforeDeletingAnything() throws Exception {
        String picture = file("DCIM/a.jpg");
        PhoneDataProvider.insert(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", picture);
        // Registered after the picture row is inserted, because this provider's queries would
        // refuse every read.
        Robolectric.setupContentProvider(RefusingProvider.class, "sms");
        startClean();
        assertTrue(AiCleanUIManager.getInstance().isCleaning());
        Poll.until(() -> activity.findViewById(R.id.start_btn) != null);

        assertFalse(AiCleanUIManager.getInstance().isCleaning());
        assertNull(activity.findViewById(R.id.cleaning_layout));
        // The picture file and its row both survive, so the clean ended before anything was
        // deleted.
        assertTrue(new File(picture).exists());
        assertEquals(1, PhoneDataProvider.count(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        // Unlike the unwritable wipe, this failure leaves the manager at IDLE_STAGE.
        assertEquals(AiCleanManager.IDLE_STAGE, AiCleanManager.getInstance(context).getCurrentStage());
    }
}
