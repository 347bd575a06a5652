/*
 * Checks the update prompt the main screen raises after querying StubServer, and the download the
 * prompt starts. StubServer.start serves its default data, while startEdited first changes one
 * field of the eraser entry, such as optionType, appUrl or version, to reach the forced, failed
 * and up-to-date cases. updateDialog launches the screen and polls until an UpdateDialog is
 * showing; the tests then press its buttons and wait with Poll for the asynchronous result, a
 * started activity or a toast, before asserting.
 */
package com.qualador.aiclean.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualador.aiclean.R;
import com.qualador.testutil.AppState;
import com.qualador.testutil.MainScreen;
import com.qualador.testutil.Poll;
import com.qualador.testutil.StubServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The update check of the main screen against the stand-in, whose version 1.0.1 is newer than
 * the app's 1.0.0, and the download and install of the new APK from the update dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @Before
    public void setUp() {
        // Runs before each test so no dialog, toast or download from an earlier test is seen.
        AppState.reset();
    }

    /**
     * Polls because the check answers asynchronously; the dialog is returned only once it is the
     * latest one and showing.
     */
    private static Dialog updateDialog() throws Exception {
        MainScreen.launch();
        Poll.until(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void optionalUpdateShowsServerContentAndCancels() throws Exception {
        StubServer.start();
        Dialog dialog = updateDialog();
        // The detail text is the server's update notes as sent, line break included.
        assertEquals("1. 修复已知问题\n2. 提升擦除速度", ((TextView) dialog.findViewById(R.id.update_detail_text)).getText().toString());
        View cancel = dialog.findViewById(R.id.cancel_btn);
        // An optional update keeps the cancel button, and clicking it closes the dialog.
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void answerForAClosedScreenIsDropped() throws Exception {
        StubServer.start();
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // Each IO request waits on this scheduler until triggerActions, so the activity can be
        // destroyed while its request is still pending.
        TestScheduler io = new TestScheduler();
        // RxJava errors that cannot be delivered go to this list instead of the default handler,
        // so the test can assert the late answer raised none.
        RxJavaPlugins.setErrorHandler(errors::add);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);   // requests wait until triggered
        try {
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            // Pending requests run only after destroy; their answers must be dropped without an
            // error and without showing an UpdateDialog.
            io.triggerActions();
            Poll.idleFor(300);
            assertEquals("[]", errors.toString());
            assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpdateDialog));
        } finally {
            // Restores the error and scheduler hooks even when an assert fails.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void forcedUpdateHasNoCancelAndIgnoresBack() throws Exception {
        // optionType 1 makes the update forced: the cancel button is gone and back does not close
        // the dialog.
        StubServer.startEdited(data -> data.getAsJsonObject("apps").getAsJsonObject("eraser").addProperty("optionType", 1));
        Dialog dialog = updateDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_btn).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void updateDownloadsApkAndHandsItToInstaller() throws Exception {
        StubServer.start();
        Dialog dialog = updateDialog();
        View bar = dialog.findViewById(R.id.number_progress_bar);
        dialog.findViewById(R.id.update_btn).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The installer is started only after the download ends, so its appearance marks
        // completion.
        Poll.until(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals(View.VISIBLE, bar.getVisibility());
        // mProgress is read by reflection; 100 means the whole file arrived.
        assertEquals(100, (int) ReflectionHelpers.getField(bar, "mProgress"));
        File apk = new File(app.getCacheDir(), "aiclean_update.apk");
        // The cached aiclean_update.apk must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/aiclean-1.0.1.apk").toPath()), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent views the APK through a content URI under the file provider's cache
        // path, not a file path.
        assertEquals("content://com.qualador.aiclean.utilcode.fileprovider/cache_path/aiclean_update.apk", install.getDataString());
    }

    @Test
    public void failedDownloadToastsAndReenablesUpdate() throws Exception {
        // Pointing appUrl at a path the server does not have makes the download fail.
        StubServer.startEdited(data -> data.getAsJsonObject("apps").getAsJsonObject("eraser").addProperty("appUrl", "/files/missing.apk"));
        Dialog dialog = updateDialog();
        TextView update = dialog.findViewById(R.id.update_btn);
        update.performClick();
        // After the failure toast the button is enabled again and shows update_now, so the user
        // can retry.
        Poll.until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(update.isEnabled());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_now), update.getText().toString());
    }

    @Test
    public void latestVersionShowsNoDialog() throws Exception {
        // Version 1.0.0 matches the app, so no update is offered.
        StubServer.startEdited(data -> data.getAsJsonObject("apps").getAsJsonObject("eraser").addProperty("version", "1.0.0"));
        LinearLayout adList = MainScreen.launch().findViewById(R.id.ad_list);
        // Two ad entries mean the server's answer has been handled; the extra 500 idle leaves time
        // for a dialog that must not come.
        Poll.until(() -> adList.getChildCount() == 2);
        Poll.idleFor(500);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
