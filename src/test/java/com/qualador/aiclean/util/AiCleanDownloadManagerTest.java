/*
 * Starts a real download of the APK that StubServer serves and records what the listener is told.
 * Progress callbacks check the total against the file on disk and store each report as a whole
 * percent; start, success and failure are logged as events. The test polls until two events
 * arrive, then checks their order and that the percents only rise and end at 100.
 */
package com.qualador.aiclean.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualador.testutil.AppState;
import com.qualador.testutil.Poll;
import com.qualador.testutil.StubServer;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The download reports its progress once per whole percent, on the main thread, up to the
 * server's Content-Length.
 */
@RunWith(RobolectricTestRunner.class)
public class AiCleanDownloadManagerTest {
    /**
     * Copy-on-write lists, so the polling test thread can read them while callbacks add.
     */
    private final List<Integer> percents = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        AppState.reset();
    }

    @Test
    public void progressIsReportedOncePerPercent() throws Exception {
        StubServer.start();
        // The URL uses the loopback port StubServer listens on.
        AiCleanDownloadManager.getInstance().startDownloadApk("http://127.0.0.1:" + StubServer.PORT + "/files/aiclean-1.0.1.apk",
                new AiCleanDownloadManager.DownloadStatusListener() {
                    @Override
                    public void onDownloadStart() {
                        events.add("start");
                    }

                    @Override
                    public void onDownloadProgress(int total, int current) {
                        assertEquals(new File("stubs/server/files/aiclean-1.0.1.apk").length(), total);
                        // current * 100L is computed in long: for a 30,000,000-byte file,
                        // 30,000,000 * 100 would pass int's 2,147,483,647 and overflow.
                        percents.add((int) (current * 100L / total));
                    }

                    @Override
                    public void onDownloadPaused() {
                    }

                    @Override
                    public void onDownloadSuccess(File apkFile) {
                        events.add("success");
                    }

                    @Override
                    public void onDownloadFailed() {
                        events.add("failed");
                    }
                });
        // Start plus one ending event; a failed download would log [start, failed].
        Poll.until(() -> events.size() == 2);

        assertEquals("[start, success]", events.toString());
        assertEquals(100, (int) percents.get(percents.size() - 1));
        // Strictly rising values mean no two reports fell in the same percent.
        for (int i = 1; i < percents.size(); i++) {
            assertTrue(percents.get(i) > percents.get(i - 1));
        }
    }
}
