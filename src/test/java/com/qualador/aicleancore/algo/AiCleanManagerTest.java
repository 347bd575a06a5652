/*
 * Runs AiCleanManager's wipe on real threads against mounted external storage whose size is fixed
 * with ShadowStatFs. manager registers a listener that logs each stage change as old->new, each
 * error and each progress report, and counts the .BIT files on disk at every report. waitFor polls
 * a condition every 20 ms for up to 60 s. The tests start the wipe and wait for a final stage,
 * done, error or, after a stop, idle, before reading the log.
 */
package com.qualador.aicleancore.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.qualador.testutil.AppState;
import com.qualador.testutil.HeldWipe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AiCleanManagerTest {
    /**
     * Filled from the manager's threads, so lists that allow reading while others add.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Number of .BIT files on disk at each progress report, in order.
     */
    private final List<Integer> bitFileCounts = new CopyOnWriteArrayList<>();
    private File sdcard;

    @Before
    public void setUp() {
        AppState.reset();
        // Mounted so the manager sees usable external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        // 40 MiB free of 50 MiB, the same for data and external storage, so prepare() takes one
        // disk and does not wait for the shared-disk test.
        for (String path : new String[]{sdcard.getPath(), Environment.getDataDirectory().getPath()}) {
            // ShadowStatFs uses 4096-byte blocks: 12800 blocks make 50 MiB in all and 10240 make
            // 40 MiB free.
            ShadowStatFs.registerStats(path, 12800, 10240, 10240);
        }
    }

    /**
     * The file count is taken inside the progress callback, so it shows the files present at the
     * moment of each report.
     */
    private AiCleanManager manager() {
        Context context = RuntimeEnvironment.getApplication();
        AiCleanManager manager = AiCleanManager.getInstance(context);
        manager.addStageChangeListener(new AiCleanManager.IAiCleanManagerListener() {
            @Override
            public void onStageChanged(int oldStage, int newStage) {
                events.add(oldStage + "->" + newStage);
            }

            @Override
            public void onError(int error) {
                events.add("error " + error);
            }

            @Override
            public void onStageProgress(int stage, long progress, long totalProgress) {
                events.add("progress " + progress + "/" + totalProgress);
                bitFileCounts.add(bitFiles().length);
            }
        });
        return manager;
    }

    private File[] bitFiles() {
        // listFiles gives null when sdcard is missing, as after the error test deletes it, so an
        // empty array is returned instead.
        File[] files = sdcard.listFiles((dir, name) -> name.endsWith(".BIT"));
        return files == null ? new File[0] : files;
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The deadline uses nanoTime, which wall-clock changes do not move; the wipe runs off the
        // test thread, so the loop sleeps and rechecks.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (!condition.call()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void deepWipeFillsFreeSpaceWithBitFilesAndRemovesThem() throws Exception {
        AiCleanManager manager = manager();
        // The wipe is started only once the manager reports idle.
        waitFor(() -> manager.getCurrentStage() == AiCleanManager.IDLE_STAGE);

        manager.startCleanWork();
        waitFor(() -> manager.getCurrentStage() == AiCleanManager.DONE_STAGE);

        // 40 MiB free gives two 32 MiB files: the first stays until the end, the second is
        // deleted once written.
        assertEquals("1->100", events.get(0));
        assertTrue(events.contains("progress 0/2"));
        assertTrue(events.contains("progress 2/2"));
        // The last event is 100->200, the move to done, and no .BIT file is left afterwards.
        assertEquals("100->200", events.get(events.size() - 1));
        assertTrue(bitFileCounts.contains(1));
        assertEquals(0, bitFiles().length);
        // The start time is cleared once the wipe ends.
        assertEquals(0, manager.getStartWipeTime());
    }

    @Test
    public void wipeThatCannotWriteEndsInErrorAndTellsTheListeners() throws Exception {
        AiCleanManager manager = manager();
        // With the folder gone the .BIT files cannot be written, so the wipe fails.
        assertTrue(sdcard.delete());   // no folder to write the .BIT files in
        manager.startCleanWork();
        waitFor(() -> manager.getCurrentStage() == AiCleanManager.ERROR_STAGE);
        // The listener may hear of the error after the stage is set, so both are waited for; 2 is
        // the error code it must receive.
        waitFor(() -> events.contains("error 2"));
    }

    @Test
    public void stopReturnsToIdleAndPauseResumeContinue() throws Exception {
        AiCleanManager manager = manager();
        // Held until the stop is handled: the short wipe could otherwise end first, and Done
        // ignores a stop.
        HeldWipe held = new HeldWipe();
        manager.addStageChangeListener(held);
        try {
            pauseResumeThenStop(manager);
        } finally {
            // Released in finally so the wipe is not left held when an assert fails.
            held.release();
        }
    }

    private void pauseResumeThenStop(AiCleanManager manager) throws Exception {
        waitFor(() -> manager.getCurrentStage() == AiCleanManager.IDLE_STAGE);

        manager.startCleanWork();
        // Paused at once; the stage is still the wipe and its start time is set.
        manager.pauseCleanWork();
        waitFor(manager::isPaused);
        assertEquals(AiCleanManager.WIPE_DATA_STAGE, manager.getCurrentStage());
        assertTrue(manager.getStartWipeTime() > 0);

        manager.resumeCleanWork();
        waitFor(() -> !manager.isPaused());
        // Stop after resume must bring the manager back to idle, unpaused, with the start time
        // cleared and a 100->1 change logged.
        manager.stopCleanWork();
        waitFor(() -> manager.getCurrentStage() == AiCleanManager.IDLE_STAGE);
        assertFalse(manager.isPaused());
        assertEquals(0, manager.getStartWipeTime());
        assertTrue(events.contains("100->1"));
    }
}
