/*
 * Tests the disk-filling algorithms under Robolectric. Each test registers fake StatFs sizes for
 * external storage and the data directory, then builds an algorithm by type through the factory or
 * directly. A listener records every callback into events and, at each progress callback, the
 * count of .BIT files into bitCounts; the test then polls until "finish" appears. The progress
 * hook lets a test pause or stop the algorithm from inside a callback. Both lists are
 * copy-on-write because callbacks are appended while the test thread polls and reads them.
 */
package com.qualador.aicleancore.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ClearDiskAlgoTest {
    /**
     * One MiB in bytes; 1024 * 1024 fits in int before widening to long.
     */
    private static final long MB = 1024 * 1024;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Entries look like "start", "current/total", "error N" and "finish", in arrival order.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * One entry per onProgress: how many .BIT files sat at the top of external storage at that
     * moment.
     */
    private final List<Integer> bitCounts = new CopyOnWriteArrayList<>();
    private File sdcard;

    @Before
    public void setUp() {
        // Storage must read as mounted; the last test shows that unmounted storage counts as zero
        // free space.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        // Default disk: 100 MiB in all, 40 MiB free.
        disk(100, 40);
    }

    /** The same sizes for external storage and data, so prepare() takes one disk at once. */
    private void disk(int totalMb, int freeMb) {
        for (String path : new String[]{sdcard.getPath(), Environment.getDataDirectory().getPath()}) {
            // Counts are in 4 KiB blocks, so MiB * 256 blocks gives MiB; for example 40 * 256 =
            // 10240 blocks is 41943040 bytes. Free and available are set equal.
            ShadowStatFs.registerStats(path, totalMb * 256, freeMb * 256, freeMb * 256);
        }
    }

    private int bitFiles() {
        // Only direct children are counted; .BIT files in subdirectories are not. listFiles gives
        // null when the directory is missing, which counts as 0.
        File[] files = sdcard.listFiles((dir, name) -> name.endsWith(".BIT"));
        return files == null ? 0 : files.length;
    }

    /** Starts the algorithm; each onProgress is also handed to the hook. */
    private IClearDisk start(int type, boolean prepare, Consumer<IClearDisk> onProgress) {
        return start(ClearDiskAlgoFactory.createClearDiskAlgo(type, context), prepare, onProgress);
    }

    private IClearDisk start(IClearDisk algo, boolean prepare, Consumer<IClearDisk> onProgress) {
        // The listener is set before prepare and start so the first callback is not lost.
        algo.setClearListener(new IClearDiskListener() {
            public void onClearStart() {
                events.add("start");
            }

            public void onClearFinish() {
                events.add("finish");
            }

            public void onError(int errCode) {
                events.add("error " + errCode);
            }

            public void onProgress(long currentSize, long totalSize) {
                events.add(currentSize + "/" + totalSize);
                bitCounts.add(bitFiles());
                // The hook runs after the event is recorded, so events.size() already includes
                // this progress report.
                onProgress.accept(algo);
            }
        });
        if (prepare) {
            algo.prepare();
        }
        algo.start();
        return algo;
    }

    /** Waits for onClearFinish; by then no .BIT file is left. */
    private void awaitFinish() throws Exception {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (!events.contains("finish")) {
            // The message carries the events so far, which shows where a stalled run stopped.
            assertTrue("timed out: " + events, System.nanoTime() < deadline);
            Thread.sleep(20);
        }
        // The run must announce itself before any progress.
        assertEquals("start", events.get(0));
        assertEquals(0, bitFiles());
    }

    @Test
    public void copyFileCopiesTenMbFilesUntilStoppedThenDeletesThem() throws Exception {
        // On a real disk the copies go on until one fails, so the test stops it itself.
        start(0, false, algo -> {
            // Four events are "start" plus three progress reports, so the stop comes after the
            // third 10 MiB copy, when three files exist.
            if (events.size() == 4) {
                algo.stop();
            }
        });
        awaitFinish();
        // 10 MiB steps; after the pass, progress snaps to the disk's free size.
        assertEquals("[start, 10485760/41943040, 20971520/41943040, 31457280/41943040, 41943040/41943040, "
                + "41943040/41943040, finish]", events.toString());
        // One, two and three files during the copies; the two closing reports come after every
        // file has been removed.
        assertEquals("[1, 2, 3, 0, 0]", bitCounts.toString());
        // Type 4 is not a known algorithm, so the factory gives null.
        assertNull(ClearDiskAlgoFactory.createClearDiskAlgo(4, context));
    }

    @Test
    public void writeBigFileFillsTheFreeSpaceInOneFileAndReportsEvery2000Batches() throws Exception {
        start(1, false, algo -> { });
        awaitFinish();
        // 40 MiB is 5120 batches of 8 KiB: reports after batches 1, 2001 and 4001.
        assertEquals("[start, 8192/41943040, 16392192/41943040, 32776192/41943040, 41943040/41943040, "
                + "41943040/41943040, finish]", events.toString());
        // A single growing file through all three batch reports, gone before the two closing
        // reports.
        assertEquals("[1, 1, 1, 0, 0]", bitCounts.toString());
    }

    @Test
    public void copyMTWritesTwoSourcesAndCopiesTheRestInTwentyMbFiles() throws Exception {
        // 60 MiB free at 20 MiB a file is 3 files; progress counts files, not bytes, and the first
        // report arrives once 2 exist.
        disk(100, 60);
        IClearDisk algo = start(2, true, a -> { });
        awaitFinish();
        assertEquals("[start, 2/3, 3/3, finish]", events.toString());
        assertEquals("[2, 3]", bitCounts.toString());

        // Cleared so that awaitFinish waits for this run's own finish; bitCounts is not checked
        // again.
        events.clear();
        algo.start();   // a run that has ended may be started again
        awaitFinish();
        assertEquals("[start, 2/3, 3/3, finish]", events.toString());
    }

    @Test
    public void mtAlgorithmsKeepFilesOnlyInTheRoomBelow85PercentOfTheDisk() throws Exception {
        List<Integer> keptAtCleanUp = new CopyOnWriteArrayList<>();
        // 85% of 120 is 102 MiB; with 60 used that leaves 42, and 42 / 20 keeps 2 files.
        disk(120, 60);   // half full: three 20 MiB files, 42 MiB of room, so two stay
        start(new ClearDiskOverrideByCopyMT(context) {
            @Override
            public void cleanUp() {
                // Counted before super.cleanUp removes the files, so this is what the run kept.
                keptAtCleanUp.add(bitFiles());
                super.cleanUp();
            }
        }, true, a -> { });
        awaitFinish();
        events.clear();
        // 85% of 240 is 204 MiB; with 176 used only 28 remain, less than one 32 MiB file.
        disk(240, 64);   // two 32 MiB files and no room: none stays
        start(new ClearDiskOverrideByCreateMT(context) {
            @Override
            public void cleanUp() {
                keptAtCleanUp.add(bitFiles());
                super.cleanUp();
            }
        }, true, a -> { });
        awaitFinish();
        assertEquals("[2, 0]", keptAtCleanUp.toString());
    }

    @Test
    public void createMTPausedWritersWaitUntilResumed() throws Exception {
        // 40 MiB free gives two 32 MiB files.
        IClearDisk algo = start(3, true, a -> {
            // Two events are "start" and the first "0/2", so the pause lands before any file is
            // written.
            if (events.size() == 2) {
                a.pause();   // before the writers start
            }
        });
        while (events.size() < 2) {
            Thread.sleep(20);
        }
        // Gives paused writers time to act; nothing further may be reported or written.
        Thread.sleep(300);
        assertEquals("[start, 0/2]", events.toString());
        assertEquals(0, bitFiles());
        algo.resume();
        awaitFinish();
        // The last progress before "finish" shows both files done.
        assertEquals("2/2", events.get(events.size() - 2));
    }

    @Test
    public void createMTStoppedRunEndsBeforeTheNextStartsAndRunsAgainAfterItsEnd() throws Exception {
        disk(50, 40);   // two 32 MiB files, the first kept until the pass ends
        IClearDisk algo = start(3, true, a -> {
            // Only the first progress of the first run has bitCounts.size() == 1, so later runs
            // are not paused.
            if (bitCounts.size() == 1) {
                a.pause();   // the first run's writers wait before writing
            }
        });
        while (events.size() < 2) {
            Thread.sleep(20);
        }
        // Stopped while its writers are paused, then started again at once.
        algo.stop();
        algo.start();
        awaitFinish();
        // The stopped run reports its cancel, and no finish, before the new run starts.
        assertEquals("[start, 0/2, error 1, start, 0/2]", events.subList(0, 5).toString());

        events.clear();
        // A restart after a run that finished without being stopped.
        algo.start();   // after a run that ended by itself
        awaitFinish();

        algo.setClearListener(null);   // a stop with no listener still cleans up
        algo.start();
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        // The deadline is shared by both loops; this one waits for the writer's first file so the
        // stop hits a run in progress.
        while (bitFiles() == 0) {
            assertTrue("no file written", System.nanoTime() < deadline);
            Thread.sleep(5);
        }
        algo.stop();
        while (bitFiles() > 0) {
            assertTrue("kept file left", System.nanoTime() < deadline);
            Thread.sleep(20);
        }
    }

    @Test
    public void prepareDropsOldBitFilesAtTheTopAndCountsFreeSpaceOnce() throws Exception {
        // Matches the pattern at the top level, so prepare deletes it; the copy in a subdirectory
        // and keep.txt are left alone.
        File old = new File(sdcard, ".BITTMP1_0.BIT");
        File other = new File(sdcard, "keep.txt");
        File deeper = new File(sdcard, "dir/.BITTMP1_0.BIT");
        deeper.getParentFile().mkdirs();
        for (File file : new File[]{old, other, deeper}) {
            assertTrue(file.createNewFile());
        }
        ClearDiskBase base = new ClearDiskBase(context);
        // No free space is known before prepare.
        assertEquals(0, base.getTotalFreeSpaceSize());
        base.prepare();
        // Two calls to prepare, with external storage and data each reporting 40 MiB, still total
        // 40 MiB and not 80 or 160.
        base.prepare();
        assertEquals(40 * MB, base.getTotalFreeSpaceSize());
        assertFalse(old.exists());
        assertTrue(other.exists() && deeper.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        base.prepare();
        // Unmounted storage resets the total to 0.
        assertEquals(0, base.getTotalFreeSpaceSize());
    }
}
