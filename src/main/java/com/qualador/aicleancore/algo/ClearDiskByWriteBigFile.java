/*
 * Wipes free space by writing files of random bytes directly. For each disk and pass, the recorded
 * free size is split into files of up to 1 GiB. Each file is preallocated, then filled in
 * 8,192-byte batches through a FileChannel and forced to storage. start() runs the worker on a new
 * thread, and stop() sets a flag that the write loops check. After each pass, all temporary files
 * in the disk root are deleted, and progress is reported to the listener against total free space
 * times runCount.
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

public class ClearDiskByWriteBigFile extends ClearDiskBase implements IClearDisk {
    private static final String TAG = "ClearDiskByWriteFile";

    private static final long SINGLE_FILE_SIZE = 10;    // 文件大小(M)
    /**
     * Largest size of each generated file, 1 GiB; the free space is split into files of this size
     * plus one file for the remainder.
     */
    private volatile static long FILE_SIZE = 1024 * 1024 * 1024; // 单个文件大小(Byte)
    /**
     * Write unit in bytes and also the size of the single random buffer, which is why it is cast
     * to int for the allocation.
     */
    private volatile static long BATCH_SIZE = 8192; // 每批写入大小(Byte)

    private WorkerThread workerThread = null;

    public ClearDiskByWriteBigFile(Context _context) {
        super(_context);
    }

    @Override
    public void start() {
        workerThread = new WorkerThread();
        workerThread.start();
    }

    @Override
    public void stop() {
        if (workerThread != null) {
            workerThread.stopErase();
        }
    }

    private class WorkerThread extends Thread {
        private final static String TAG = "WriteWorkerThread";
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
            ArrayList<DiskInfo> diskInfoList = ClearDiskByWriteBigFile.this.diskInfoList;
            int runCount = ClearDiskByWriteBigFile.this.runCount;
            Log.d(TAG, "Run count = " + runCount);

            // 擦除空间
            if (diskInfoList != null && diskInfoList.size() > 0) {

                // 计算进度总量
                long totalFreeSize = 0;
                for (DiskInfo diskInfo : diskInfoList) {
                    totalFreeSize += diskInfo.getDiskFreeSize();       // sdcard或data剩余空间
                }
                // The total is the sum of recorded free sizes times runCount, which matches the
                // per-pass reset below.
                long progress_total = totalFreeSize * runCount;

                long progress_previous = 0;
                Random random = new Random();

                for (DiskInfo diskInfo : diskInfoList) {
                    if (shouldStopNow) {
                        break;
                    }

                    long progress_current = 0;                      // 当前磁盘已写入大小
                    Log.d(TAG, "Run for disk: " + diskInfo.getDiskPath());
                    for (int i = 0; i < runCount; i++) {
                        if (shouldStopNow) {
                            break;
                        }

                        Log.d(TAG, "==================   START + " + i + "+  ====================");

                        Log.d(TAG, "Run the time " + i);
                        String currentTime = "" + System.currentTimeMillis();       // 当前时间

                        // Uses the free size recorded by prepare(), not a fresh reading, so every
                        // pass aims at the same byte count.
                        long fileSizeTotal = diskInfo.getDiskFreeSize();        // sdcard或data剩余空间
                        // Example: 2.5 GiB free gives 2 full files and a 0.5 GiB remainder, so 3
                        // files. Exactly 2 GiB leaves a remainder of 0, so there are 2 files and
                        // the last one is set to the full 1 GiB. 0 bytes free gives no files.
                        long file_count = fileSizeTotal / FILE_SIZE;            // 总共文件块数
                        long lastFileSize = fileSizeTotal % FILE_SIZE;       // 最后一块文件的大小
                        if (lastFileSize > 0) {
                            file_count += 1;    // 余下部分单独作为一块
                        } else {
                            lastFileSize = FILE_SIZE;
                        }

                        if (!shouldStopNow) {
                            if (file_count > 0) {
                                for (int j = 0; j < file_count; j++) {
                                    // 生成每一个文件
                                    String filepath = diskInfo.getDiskPath() + "/" + FILE_NAME_PREFIX + currentTime + "_" + j + FILE_NAME_SUFFIX;
                                    long writeFileSize = j == (file_count - 1) ? lastFileSize : FILE_SIZE;    // 每个文件写入大小

                                    File file = new File(filepath);
                                    try {
                                        // A failed preallocation is only logged; the file's actual
                                        // size is read next, and that size drives the batch
                                        // counts.
                                        FileUtil.createEmptyFile(file, writeFileSize);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    // Read before the stream is opened, because a FileOutputStream
                                    // opened without append truncates the file to zero length; the
                                    // write loops then write it back up to this size.
                                    long filesize = FileUtil.fileSize(filepath);
                                    Log.d(TAG, "Garbage src file size: " + filesize);

                                    // 循环写入数据块
                                    long numbatch = filesize / BATCH_SIZE;
                                    long lastBatchSize = filesize % BATCH_SIZE;

                                    FileOutputStream fos = null;
                                    try {
                                        fos = new FileOutputStream(file);
                                        FileChannel outChannel = fos.getChannel();
                                        outChannel.position(0);

                                        // 将一批数据写入到缓冲区
                                        ByteBuffer writebuffer = ByteBuffer.allocateDirect((int) BATCH_SIZE);
                                        for (int z = 0; z < BATCH_SIZE; z++) {
                                            byte b = (byte) (random.nextInt() % 256);
                                            writebuffer.put(z, b);
                                        }

                                        // 逐批写入，直到写满文件或被停止
                                        for (int h = 0; h < numbatch; h++) {
                                            // A channel write may take only part of the buffer, so
                                            // this repeats until the batch is fully written or a
                                            // stop arrives.
                                            while (writebuffer.hasRemaining() && !shouldStopNow) {
                                                outChannel.write(writebuffer);
                                            }

                                            // clear() restores position 0 and the full limit so
                                            // that the same bytes are written again in the next
                                            // batch.
                                            writebuffer.clear();    // 重置位置
                                            progress_current += BATCH_SIZE;
                                            // Reports once every 2,000 batches, about 16 MB, to
                                            // keep listener calls and log lines few.
                                            if (h % 2000 == 0) {
                                                Log.d(TAG, (j + 1) + "/" + file_count + ", n = " + h + ", pos = " + outChannel.position());
                                                report(progress_previous + progress_current, progress_total);
                                            }

                                            if (shouldStopNow) break;
                                        }
                                        // The rest of the file, shorter than one batch.
                                        writebuffer.limit((int) lastBatchSize);
                                        // The position is 0 here, either from a fresh buffer or
                                        // from the last clear(), so exactly lastBatchSize bytes go
                                        // out; when the remainder is 0, nothing is written.
                                        while (writebuffer.hasRemaining() && !shouldStopNow) {
                                            outChannel.write(writebuffer);
                                        }

                                        // force(true) pushes the file's data and metadata to the
                                        // storage device, so the bytes reach the disk instead of
                                        // staying in caches until the file is deleted.
                                        outChannel.force(true);

                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            if (fos != null) {
                                                fos.close();
                                            }
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }

                                    // A stop ends the file loop, but the pass still runs the
                                    // cleanup below before the outer loops exit.
                                    if (shouldStopNow) {
                                        break;
                                    }
                                }
                            }
                        }

                        // 清理本次生成的所有文件
                        File rootDir = new File(diskInfo.getDiskPath() + "/");
                        File[] files = rootDir.listFiles();     // 目录下所有文件
                        if (files != null) {
                            for (File file : files) {
                                String fileName = file.getName();
                                if (fileName.endsWith(FILE_NAME_SUFFIX) && fileName.startsWith(FILE_NAME_PREFIX)) {
                                    file.delete();
                                }
                            }
                        }

                        // Progress is reset to whole passes of the recorded free size. For
                        // example, pass 0 with 4 GiB free reports 4 GiB even if it was stopped
                        // early.
                        progress_current = (i + 1) * diskInfo.getDiskFreeSize();
                        report(progress_previous + progress_current, progress_total);
                        Log.d(TAG, "==================   END    + " + i + "+  ====================");
                    }

                    // Carries this disk's total forward so that the next disk starts from it.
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
