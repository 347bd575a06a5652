/*
 * Fills the free space of each disk in diskInfoList with 20 MiB files on a background thread, and
 * can be cancelled. start() launches a WorkerThread that, for each of runCount passes, plans the
 * files for every disk and writes the first two of each disk with random bytes itself. It then
 * starts two WriteThreads that claim the remaining entries by index parity and copy a source file
 * onto each. Copies past the 85%-of-disk limit are deleted right after being written, so they only
 * pass through free space. The volatile shouldStopNow flag, set by stop(), is checked by both
 * thread kinds, and progress, errors and completion go to mListener.
 */
package com.qualador.aicleancore.algo;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class ClearDiskOverrideByCopyMT extends ClearDiskBase implements IClearDisk {

    /**
     * Volatile because stop() sets it on the caller's thread while the worker and every write
     * thread poll it; it is only checked between files, so a copy already in progress finishes
     * first.
     */
    private volatile boolean shouldStopNow = false;
    /**
     * Rebuilt by initFileInfo at the start of each pass and then read by the write threads;
     * entries for every disk share this one list.
     */
    private ArrayList<FileInfo> fileInfoList = new ArrayList<>();
    private volatile boolean hasStarted = false;

    private static final int DEFAULT_THREAD_COUNT = 1;

    /**
     * Size of the random block that writeFile repeats; the file size divided by it gives the batch
     * count, e.g. 20 MiB / 2 MiB = 10 batches with no remainder.
     */
    private static volatile long BATCH_SIZE = 2 * 1024 * 1024; //2M Byte
    private static final long SINGLE_FILE_SIZE = 20 * 1024 * 1024; //每个文件20M Byte
    private String TAG = "ClearDiskOverrideByCopyMT";

    private WorkerThread workerThread = null;
    private WorkerThread stoppedWorkerThread = null;
    /**
     * Atomic because the write threads increment it concurrently.
     */
    private AtomicInteger finishFileCount = new AtomicInteger();
    /**
     * Set by the worker before it starts the write threads, which only read it when reporting
     * progress.
     */
    private int totalFileCount = 0;

    public ClearDiskOverrideByCopyMT(Context context) {
        super(context);
    }

    public void prepare() {
        super.prepare();

    }


    public void start() {
        Log.d(TAG, "Start");
        // Only one run at a time. start() can be called again after a stop or once a run has
        // ended.
        if (workerThread != null && workerThread.isAlive()) {
            Log.d(TAG, "Clear thread cannot started twice!");
            throw new RuntimeException("Clear thread cannot started twice!");
        }
        // A stopped run must end before the flag it reads is reset for the new one.
        if (stoppedWorkerThread != null) {
            try {
                stoppedWorkerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        shouldStopNow = false;
        // A Thread object cannot be started twice, so each run gets a new WorkerThread.
        workerThread = new WorkerThread();
        workerThread.start();
    }

    public void stop() {
        Log.d(TAG, "Stop");
        // Only raises the flag; the threads see it at their next check and wind down on their own,
        // so this returns without waiting.
        shouldStopNow = true;
        if (workerThread != null) {
            workerThread.stopWork();
            // Kept so the next start() can join it before clearing the flag.
            stoppedWorkerThread = workerThread;
            workerThread = null;
        }
    }


    /**
     * Claims the first entry with no error and not yet taken whose fileIndex % threadCount equals
     * the caller's index, marking it written when claimed, before any copy. Synchronized so the
     * check and the mark happen together. Returning null ends the calling thread. With two
     * threads, thread 1 gets indexes 1, 3, 5 and so on; source entries 0 and 1 are already marked
     * and never returned.
     */
    public synchronized FileInfo getOneFreeFileInfo(int index, int threadCount) {
        for (FileInfo fileInfo : fileInfoList) {
            if (fileInfo.getErrCode() == 0 &&  !fileInfo.isWritten() && fileInfo.getFileIndex() % threadCount == index) {
                fileInfo.setWritten(true);
                return fileInfo;
            }
        }
        return null;
    }

    /**
     * One copying thread of a pass: it takes entries assigned to its index until none remain or a
     * stop is requested, then counts down the shared latch so the worker can continue.
     */
    private class WriteThread extends Thread {
        private int index;
        private CountDownLatch countDownLatch;
        private int threadCount;
        private String tag = "WriteThread";

        public WriteThread(int index, int threadCount, CountDownLatch countDownLatch) {
            super();
            this.index = index;
            this.threadCount = threadCount;
            this.countDownLatch = countDownLatch;
            this.tag = "WT[" + index + "]";
            Log.d(this.tag, "WriteThread " + this.index);
        }

        public void dump() {
            Log.d(tag, "WriteThread " + this.index + " dump!");
        }


        public void run() {
            Log.d(tag, "WriteThread " + this.index + " is running!");
            Random rand = new Random();
            while(true) {
                if (shouldStopNow) {
                    break;
                }

                FileInfo fileInfo = getOneFreeFileInfo(this.index, this.threadCount);
                if (fileInfo == null) {
                    Log.d(tag, "WORK DONE!");
                    break;
                }
                Log.d(tag, "Copy file: " + fileInfo.getFilePath());

                long fileSize = fileInfo.getFileSize();
                long batchCount = fileSize / BATCH_SIZE;
                long lastBatchSize = fileSize % BATCH_SIZE;
                int loopCount = 1;
                loopCount = fileInfo.isShouldDeleteOneFileAfterWritten() ? 1 : 1;
                while (loopCount > 0) {
                    // The source was filled by writeFile during initFileInfo; with two threads an
                    // entry's source index equals its own index % 2, so thread 0 always copies
                    // file 0 and thread 1 file 1.
                    boolean bOK = FileUtil.copyFile(fileInfo.getFileSource(), fileInfo.getFilePath());
                    if (!bOK) {
                        Log.d(TAG, "Copy file failed!");
                        // The worker turns code 2 into onError(2) after the pass; the entry stays
                        // claimed and is not retried.
                        fileInfo.setErrCode(2);
                    } else {
                        //已完成
                        finishFileCount.getAndIncrement();
                        if (mListener != null) {
                            mListener.onProgress(finishFileCount.get(), totalFileCount);
                        }
                    }

                    // Set for entries at or above the kept-file limit; the delete runs whether or
                    // not the copy succeeded.
                    if (fileInfo.isShouldDeleteOneFileAfterWritten()) {
                        Log.d(tag, "Delete after written: " + fileInfo.getFilePath());
                        File file = new File(fileInfo.getFilePath());
                        file.delete();
                    }

                    loopCount--;
                }
            }

            // The worker's await returns only after every write thread has reached this.
            countDownLatch.countDown();
            Log.d(tag, "Thread exit now!");
        }
    }


    /**
     * Writes batchCount copies of one random BATCH_SIZE block and forces them to storage. An
     * IOException sets error code 2 and returns false; a null fileInfo returns false at once. Used
     * for the source files that copies are later made from.
     */
    public boolean writeFile(FileInfo fileInfo) {
        if (fileInfo == null) {
            return false;
        }

        Random rand = new Random();
        FileOutputStream out = null;
        boolean succeeded = false;
        long fileSize = fileInfo.getFileSize();
        long batchCount = fileSize / BATCH_SIZE;
        long lastBatchSize = fileSize % BATCH_SIZE;
        int loopCount = 1;
        while (loopCount > 0) {
            try {
                File file = new File(fileInfo.getFilePath());
                out = new FileOutputStream(file);
                FileChannel fileChannel = out.getChannel();
                fileChannel.position(0);

                // BATCH_SIZE fits in an int, so the cast keeps its value.
                ByteBuffer byteBuffer = ByteBuffer.allocateDirect((int) BATCH_SIZE);
                //用随机数据填充缓冲区
                for (int i = 0; i < BATCH_SIZE; i++) {
                    // Absolute puts leave the position at 0, so the whole buffer stays ready to
                    // write; a negative remainder from nextInt() % 0x100 still maps to one byte
                    // after the cast.
                    byteBuffer.put(i, (byte) (rand.nextInt() % 0x100));
                }
                for (int i = 0; i < batchCount; i++) {
                    while(byteBuffer.hasRemaining()){
                        //循环写入数据，直到byteBuffer的hasRemaining()为false
                        fileChannel.write(byteBuffer);
                    }
                    // Resets position and limit only; the random bytes stay and are written again
                    // by the next batch.
                    byteBuffer.clear();
                }
                // Passing true also flushes metadata, so the data reaches the device before
                // success is reported.
                fileChannel.force(true);
                out.close();
                succeeded = true;
            } catch (IOException e) {
                fileInfo.setErrCode(2);
                succeeded = false;
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ee) {
                        ee.printStackTrace();
                    }
                }
            }
            loopCount--;
        }


        return succeeded;
    }


    private class WorkerThread extends Thread {
        private CountDownLatch countDownLatch;

        public WorkerThread() {
            super();
        }

        public void stopWork() {
            Log.d(TAG, "stopWork");
        }

        /**
         * Each pass checks for a stop at its start, after planning and after the write threads
         * end; a stop seen at either of the first two checks reports onError(1) and returns at
         * once, with no cleanUp and no onClearFinish.
         */
        public void run() {
            Log.d(TAG, "Thread start...");

            if (mListener != null) {
                mListener.onClearStart();
            }

            for (int i = 0;i < runCount;i++) {
                Log.d(TAG, "Run count = " + i);
                if (shouldStopNow) {
                    Log.d(TAG, "Stop because of user cancelled it");
                    if (mListener != null) mListener.onError(1);
                    return;
                }



                // The same count is the number of source files initFileInfo writes per disk, which
                // is what lets each write thread copy from a single source.
                int writeThreadCount = 2;

                Log.d(TAG, "writeThreadCount = " + writeThreadCount);

                initFileInfo(writeThreadCount);

                Log.d(TAG, "Init done!");



                Log.d(TAG, "Create empty file...");

                Log.d(TAG, "Create empty file done!");

                totalFileCount = fileInfoList.size();
                // Progress starts at writeThreadCount to count the source files initFileInfo
                // already wrote; 25 planned files on one disk report 2 of 25 before copying.
                finishFileCount.set(writeThreadCount);
                if (mListener != null) {
                    mListener.onProgress(finishFileCount.get(), totalFileCount);
                }

                if (shouldStopNow) {
                    Log.d(TAG, "Stop because of user cancelled it");
                    if (mListener != null) mListener.onError(1);
                    return;
                }

                // Created per pass with one count per write thread.
                countDownLatch = new CountDownLatch(writeThreadCount);

                ArrayList<WriteThread> threadArrayList = new ArrayList<>();
                for (int index = 0; index < writeThreadCount; index++) {
                    WriteThread writeThread = new WriteThread(index, writeThreadCount,countDownLatch);
                    threadArrayList.add(writeThread);
                }

                for (WriteThread writeThread : threadArrayList) {
                    writeThread.start();
                }

                try {
                    //等待所有写线程结束
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Reports the cancel but still falls through to the error report and cleanUp.
                if (shouldStopNow) {
                    Log.d(TAG, "Stop because of user cancelled it");
                    if (mListener != null) mListener.onError(1);
                }

                // onError(2) fires once for each failed entry, so several failures give several
                // calls.
                for (FileInfo fileInfo : fileInfoList) {
                    if (fileInfo.getErrCode() != 0 && mListener != null) {
                        mListener.onError(2);
                    }
                }


                cleanUp();
                // A cancelled pass ends here, without onClearFinish.
                if (shouldStopNow) return;
            }

            if (mListener != null) {
                Log.d(TAG, "Finish now");
                mListener.onClearFinish();
            }
        }


        /**
         * Plans every file for every disk into fileInfoList and writes the source files directly
         * on the worker thread; fileSourceCount is the write thread count. A null diskInfoList
         * leaves the list empty, so totalFileCount is 0 and the write threads exit at once.
         */
        private void initFileInfo(int fileSourceCount) {
            fileInfoList.clear();
            if (diskInfoList == null) {
                return;
            }

            for (DiskInfo diskInfo : diskInfoList) {
                Log.d(TAG, "Disk path: " + diskInfo.getDiskPath());
                Log.d(TAG, "Disk total size: " + formatStorage(diskInfo.getDiskTotalSize()));
                Log.d(TAG, "Disk free size: " + formatStorage(diskInfo.getDiskFreeSize()));

                long diskTotalSize =  diskInfo.getDiskTotalSize();
                long diskFreeSize = diskInfo.getDiskFreeSize();

                // From here on this holds what is free below 85% of the disk size, the limit for
                // files that stay on disk. For example, a 1000 MiB disk with 500 MiB free gives 850
                // - 500 = 350 MiB, so 17 kept files.
                diskTotalSize = diskTotalSize * 85 / 100 - (diskTotalSize - diskFreeSize);
                Log.d(TAG, "Disk free size: " + formatStorage(diskTotalSize));

                // Number of files that fill the free space, e.g. 500 MiB free gives 25 files of 20
                // MiB.
                long fileTotalCount = (diskFreeSize + 1) / SINGLE_FILE_SIZE;
                // If the disk is already used past or near 85%, the value above is negative or
                // small, this comes out at 0 or below, and every copied file is marked for
                // deletion.
                long notWarningFileMaxCount = diskTotalSize / SINGLE_FILE_SIZE;
                Log.d(TAG, "fileTotalCount: " + formatStorage(fileTotalCount));

                Log.d(TAG, "fileNotWarningMaxCount: " + formatStorage(notWarningFileMaxCount));


                // Taken once per disk, so names within a disk differ by index and differ from
                // passes run at other milliseconds.
                String strCurrentTimeMills = System.currentTimeMillis() + "";

                // Per-disk table of source paths, filled by the first fileSourceCount entries.
                String[] fileInfoSourceList = new String[fileSourceCount];

                for (int fileIndex = 0; fileIndex < fileTotalCount; fileIndex++) {
                    FileInfo fileInfo = new FileInfo();

                    String filePath = diskInfo.getDiskPath() + "/" + FILE_NAME_PREFIX + strCurrentTimeMills+ "_" + fileIndex + FILE_NAME_SUFFIX;
                    fileInfo.setFileIndex(fileIndex);
                    fileInfo.setFilePath(filePath);
                    fileInfo.setCreated(false);
                    fileInfo.setDeleted(false);

                    fileInfo.setFileSize(SINGLE_FILE_SIZE);

                    fileInfo.setWritten(false);


                    // With the 17 kept files from the example above, indexes 0 to 16 stay on disk
                    // and 17 to 24 are deleted after copying.
                    if (fileIndex < notWarningFileMaxCount) {
                        fileInfo.setShouldDeleteOneFileAfterWritten(false);
                    } else {
                        fileInfo.setShouldDeleteOneFileAfterWritten(true);
                    }

                    fileInfoList.add(fileInfo);

                    // The first fileSourceCount entries are written here with random data and
                    // marked written so no write thread claims them; every later entry copies from
                    // source fileIndex % fileSourceCount, e.g. index 7 with two sources copies
                    // index 1.
                    if (fileIndex < fileSourceCount) {
                        Log.d(TAG, "Write file content as source file: " + fileIndex);
                        writeFile(fileInfo);
                        fileInfoSourceList[fileIndex] = fileInfo.getFilePath();
                        fileInfo.setWritten(true);
                    } else {
                        fileInfo.setFileSource(fileInfoSourceList[fileIndex % fileSourceCount]);
                    }
                }
            }
        }
    }

}
