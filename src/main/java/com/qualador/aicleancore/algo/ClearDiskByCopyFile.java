/*
 * Wipes free space by writing one 10 MB seed file per pass, copying it again and again until a
 * copy fails or a stop is requested, and then deleting every temporary file it made. start()
 * launches a new worker thread; stop() only sets a flag that the worker checks between files. The
 * worker calls prepare() and copies runCount, then works disk by disk and pass by pass. It reports
 * bytes written, against total free space times runCount, to the listener from the worker thread.
 */
package com.qualador.aicleancore.algo;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class ClearDiskByCopyFile extends ClearDiskBase implements IClearDisk {
    private static final String TAG = "ClearDiskByCopyFile";

    private final static long SINGLE_FILE_SIZE = 10;    // 文件大小(M)

    private WorkerThread workerThread = null;

    public ClearDiskByCopyFile(Context _context) {
        super(_context);
    }

    @Override
    public void start() {
        workerThread = new WorkerThread();
        workerThread.start();
    }

    @Override
    public void stop() {
        // Before start() there is no worker, so stop() does nothing. A stop is seen only at the
        // next check, after the current create or copy finishes.
        if (workerThread != null) {
            workerThread.stopErase();
        }
    }

    private class WorkerThread extends Thread {
        private final static String TAG = "WorkerThread";
        /**
         * Volatile so that a stop set from the caller's thread is seen by the worker's loops.
         */
        private volatile boolean shouldStopNow = false;

        public void stopErase() {
            shouldStopNow = true;
        }

        @Override
        public void run() {
            Log.d(TAG, "Thread start...");
            if (mListener != null) {
                mListener.onClearStart();
            }

            // 收集磁盘信息
            prepare();
            ArrayList<DiskInfo> diskInfoList = ClearDiskByCopyFile.this.diskInfoList;
            int runCount = ClearDiskByCopyFile.this.runCount;
            Log.d(TAG, "Run count = " + runCount);

            // 擦除空间
            if (diskInfoList != null && diskInfoList.size() > 0) {

                // 计算进度总量
                long totalFreeSize = 0;
                for (DiskInfo diskInfo : diskInfoList) {
                    totalFreeSize += diskInfo.getDiskFreeSize();       // sdcard或data剩余空间
                }
                // Example: 500 MB free on external storage, 300 MB free on data and a runCount of
                // 2 give a total of 1,600 MB.
                long progress_total = totalFreeSize * runCount;

                // Once a seed file can't be created, this stays false and ends all remaining
                // passes and disks.
                boolean createFileResult = true;                    // 标志创建的文件是否成功
                long progress_previous = 0;
                for (DiskInfo diskInfo : diskInfoList) {
                    if (shouldStopNow || !createFileResult) {
                        break;
                    }

                    long progress_current = 0;                      // 当前磁盘已擦除大小
                    Log.d(TAG, "Run for disk: " + diskInfo.getDiskPath());
                    for (int i = 0; i < runCount; i++) {
                        if (shouldStopNow || !createFileResult) {
                            break;
                        }

                        Log.d(TAG, "==================   START + " + i + "+  ====================");

                        Log.d(TAG, "Run the time " + i);
                        String currentTime = "" + System.currentTimeMillis();       // 当前时间
                        // Within one timestamp, the pass index i and the copy index j, which
                        // starts at 100, keep the seed and copy names apart.
                        String filepath = diskInfo.getDiskPath() + "/" + FILE_NAME_PREFIX + currentTime + "_" + i + FILE_NAME_SUFFIX;
                        createFileResult = FileUtil.createFile(filepath, SINGLE_FILE_SIZE, FileUtil.FileUnit.MB, (byte) 0xff, true);
                        if (!createFileResult) {    // 创建文件失败则返回
                            Log.d(TAG, "Create file failed!");
                            break;
                        }

                        long filesize = FileUtil.fileSize(filepath);
                        Log.d(TAG, "Garbage src file size: " + filesize);

                        progress_current += SINGLE_FILE_SIZE * 1024 * 1024;
                        report(progress_previous + progress_current, progress_total);

                        // Has no count limit; it ends only when copyFile returns false or a stop
                        // is requested, and each success adds 10 MB to progress.
                        for (int j = 100; !shouldStopNow; j++) {
                            String copy_filepath = diskInfo.getDiskPath() + "/" + FILE_NAME_PREFIX + currentTime + "_" + j + FILE_NAME_SUFFIX;
                            Log.d(TAG, "Copy " + j + " file!");
                            Log.d(TAG, "From " + filepath + " to " + copy_filepath);
                            boolean copyFileResult = FileUtil.copyFile(filepath, copy_filepath);

                            if (!copyFileResult) { // 拷贝文件失败则返回
                                Log.d(TAG, "Copy file failed!");
                                break;
                            }

                            progress_current += SINGLE_FILE_SIZE * 1024 * 1024;
                            report(progress_previous + progress_current, progress_total);
                        }

                        Log.d(TAG, "==================   DELETE FILES  ====================");

                        // 清理本次生成的所有文件
                        File rootDir = new File(diskInfo.getDiskPath() + "/");
                        File[] files = rootDir.listFiles();     // 目录下所有文件
                        if (files != null) {
                            for (File file : files) {
                                String fileName = file.getName();
                                // Deletes every file in the root that matches both prefix and
                                // suffix, including leftovers from earlier passes, before the next
                                // pass starts.
                                if (fileName.endsWith(FILE_NAME_SUFFIX) && fileName.startsWith(FILE_NAME_PREFIX)) {
                                    file.delete();
                                }
                            }
                        }

                        // Resets the count to whole passes of the recorded free size, so progress
                        // lands on the planned value however many bytes were actually written. For
                        // example, pass 1 with 300 MB free gives 600 MB.
                        progress_current = (i + 1) * diskInfo.getDiskFreeSize();
                        report(progress_previous + progress_current, progress_total);
                        Log.d(TAG, "==================   END    + " + i + "+  ====================");
                    }

                    // Adds this disk's final count so that the next disk's progress starts after
                    // it.
                    progress_previous += progress_current;
                    report(progress_previous, progress_total);
                }
            }

            if (mListener != null) {
                mListener.onClearFinish();
            }
        }

        private void report(long progressNow, long progressTotal) {
            if (mListener != null) {
                mListener.onProgress(progressNow, progressTotal);
            }
        }
    }
}
