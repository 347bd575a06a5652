/*
 * Sets up free-space wiping and holds the state that the worker subclasses share. prepare()
 * deletes leftover .BIT files and records each usable storage area as a DiskInfo. The subclasses
 * then fill that free space with temporary files named from FILE_NAME_PREFIX and FILE_NAME_SUFFIX
 * and delete them again. External storage is recorded when it is mounted; the data area is added
 * only when a write test shows it is a separate disk. The worker reads runCount once when it
 * starts, so setRunCount must come before start(); the listener is read at each report.
 */
package com.qualador.aicleancore.algo;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class ClearDiskBase {
    private final static String TAG = "ClearDiskBase";
    public static final int DISK_FREE_THRESHOLD = 15;
    public static final int DISK_FULL_WARNING_OVERWRITE_RUN_COUNT = 1; // 警告后擦除轮数

    /**
     * Every temporary file name starts with this prefix and ends with FILE_NAME_SUFFIX; the delete
     * loops in this class match only the suffix, while the workers' cleanup requires both.
     */
    protected static final String FILE_NAME_PREFIX = ".BITTMP";
    protected static final String FILE_NAME_SUFFIX = ".BIT";
    protected IClearDiskListener mListener = null;
    /**
     * Number of wipe passes per disk; volatile so that a value set from another thread is seen
     * when the worker copies it at the start of its run.
     */
    protected volatile int runCount = 1;
    /**
     * Filled by prepare(), which clears it first, so it holds at most two entries: external
     * storage, then the data area.
     */
    protected ArrayList<DiskInfo> diskInfoList = new ArrayList<DiskInfo>();
    private Context context = null;

    public ClearDiskBase(Context context) {
        this.context = context;
    }

    public void setRunCount(int runCount) {
        this.runCount = runCount;
    }

    public void setClearListener(IClearDiskListener listener) {
        mListener = listener;
    }

    /**
     * Sums the free bytes recorded at the last prepare(), not a live reading; it returns 0 before
     * prepare() or when no disk qualified.
     */
    public long getTotalFreeSpaceSize() {
        long freeSpaceSize = 0;
        for (DiskInfo diskInfo : diskInfoList) {
            freeSpaceSize += diskInfo.getDiskFreeSize();
        }
        return freeSpaceSize;
    }

    /**
     * Deletes each file ending in FILE_NAME_SUFFIX that sits directly in a recorded root, without
     * going into subdirectories; a root that can't be listed (listFiles returns null) is skipped.
     */
    public void cleanUp() {
        for (DiskInfo diskInfo : diskInfoList) {
            String rootPath = diskInfo.getDiskPath() + "/";
            File dirFile = new File(rootPath);
            File[] files = dirFile.listFiles();
            if (files == null) continue;

            for (File file : files) {
                String fileName = file.getName();
                if (fileName.endsWith(FILE_NAME_SUFFIX)) {
                    file.delete();
                }
            }
        }
    }

    protected void cleanup() {

    }

    // 准备工作，包括清理之前生成的垃圾文件，收集磁盘剩余空间等
    public void prepare() {
        diskInfoList.clear();

        // 处理SDCard
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File rootDir = new File(Environment.getExternalStorageDirectory().getPath() + "/");
            // Removes .BIT files left in the storage root by earlier runs before the free size is
            // measured, so their space counts as free.
            File[] files = rootDir.listFiles();  // 目录下所有文件

            if (files != null) {
                for (File file : files) {
                    String fileName = file.getName();
                    if (fileName.endsWith(FILE_NAME_SUFFIX)) {
                        file.delete();
                    }
                }
            }

            // 该sdcard目录可用
            DiskInfo diskInfo = new DiskInfo();
            diskInfo.setReady(true);
            diskInfo.setDiskPath(Environment.getExternalStorageDirectory().getPath());
            diskInfo.setDiskFreeSize(DiskUtil.getSDCardAvailableSize());    // 可用磁盘空间
            diskInfo.setDiskTotalSize(DiskUtil.getSDCardTotalSize());       // 磁盘总大小
            Log.d(TAG, "Disk: " + Environment.getExternalStorageDirectory().getPath() + ", size: " + DiskUtil.getSDCardAvailableSize());
            diskInfoList.add(diskInfo);
        }

        // 处理data目录
        if (!TextUtils.isEmpty(Environment.getDataDirectory().getPath())
                && DiskUtil.getDataAvailableSize() != DiskUtil.getSDCardAvailableSize()
                && !isDataAndSdcardShareDiskSpace(3)) {
            File rootDir = new File(Environment.getDataDirectory().getPath() + "/");
            File[] files = rootDir.listFiles();  // 目录下所有文件

            if (files != null) {
                for (File file : files) {
                    String fileName = file.getName();
                    if (fileName.endsWith(FILE_NAME_SUFFIX)) {
                        file.delete();
                    }
                }
            }

            DiskInfo diskInfo = new DiskInfo();
            diskInfo.setReady(true);

            if (context != null) {  // 有Context时使用APP内部的data目录
                diskInfo.setDiskPath(context.getFilesDir().getPath());
            } else {
                diskInfo.setDiskPath(Environment.getDataDirectory().getPath());
            }

            diskInfo.setDiskFreeSize(DiskUtil.getDataAvailableSize());    // 可用磁盘空间
            diskInfo.setDiskTotalSize(DiskUtil.getDataTotalSize());       // 磁盘总大小
            diskInfoList.add(diskInfo);
            Log.d(TAG, "Disk: " + Environment.getDataDirectory().getPath() + ", size: " + DiskUtil.getDataAvailableSize());
        }
    }

    // 测试"Data区域"和"SD卡"是否共用一个磁盘空间
    private boolean isDataAndSdcardShareDiskSpace(int recheckCount) {
        // Each attempt writes a 1 MB file to external storage and compares how much free space
        // dropped on both areas; equal drops mean they are one disk. Example: if both fall by
        // 1,048,576 bytes, it returns true at once. If the data area falls by 0, the file is
        // deleted and the next attempt starts after 10 seconds.
        boolean isDataAndSdcardSharedDisk = false;
        for (int i = 0; i < recheckCount; i++) {
            long freeSizeNow = DiskUtil.getSDCardAvailableSize();
            long freeSizeData = DiskUtil.getDataAvailableSize();

            // 生成文件
            File rootDir = Environment.getExternalStorageDirectory();
            long filesize = 1;  // 文件大小(M)
            String currentTime = "" + System.currentTimeMillis();
            // The name ends in "_" plus FILE_NAME_SUFFIX, so the suffix-based delete loops also
            // catch this file if it is left behind.
            String filepath = rootDir.getPath() + "/" + FILE_NAME_PREFIX + currentTime + "_" + FILE_NAME_SUFFIX;
            try {
                FileUtil.createFile(filepath, filesize, FileUtil.FileUnit.MB, (byte) 0xff, true);
                if (FileUtil.fileSize(filepath) > 0) {
                    long freeSizeAfter = DiskUtil.getSDCardAvailableSize();
                    long freeSizeData_ = DiskUtil.getDataAvailableSize();
                    if (freeSizeNow - freeSizeAfter == freeSizeData - freeSizeData_) {
                        isDataAndSdcardSharedDisk = true;
                        new File(filepath).delete();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                new File(filepath).delete();   // 清理临时文件
            } catch (Exception e) {

            }

            try {
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (isDataAndSdcardSharedDisk) {
            Log.d(TAG, "Data and system share disk!");
        } else {
            Log.d(TAG, "Data and system do not share disk!");
        }

        return isDataAndSdcardSharedDisk;
    }

    // 移除data
    protected void removeDataIfSharedWithSdcard() {

        if (diskInfoList == null || diskInfoList.size() <= 1) {
            return;
        }

        DiskInfo dataDisk = null;
        boolean findData = false;

        for (DiskInfo disk : diskInfoList) {
            // Takes the first entry whose path begins with "/data". Only that entry can be
            // removed, and only if the three-attempt write test reports a shared disk.
            if (disk.getDiskPath().startsWith("/data")) {
                dataDisk = disk;
                findData = true;
                break;
            }
        }

        if (findData && isDataAndSdcardShareDiskSpace(3)) {  // if find it,remove it
            diskInfoList.remove(dataDisk);
        }
    }


    public void pause() {

    }

    public void resume() {

    }

    public void setDataFilePath() {

    }

    // 格式化存储信息，每3位数加一个逗号
    public String formatStorage(long capacity) {
        // Groups digits in threes; for example, 1234567 becomes "1,234,567".
        DecimalFormat df = new DecimalFormat("#,###");
        return df.format(capacity);
    }

    // 获取CPU核数
    public static int getCPUCoreCount() {
        // Accepts only names that are exactly "cpu" plus one digit, because Pattern.matches needs
        // the whole name to match; cpu0 to cpu9 count, while cpufreq and cpu10 do not.
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }

                return false;
            }
        }

        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            Log.d(TAG, "CPU Count: " + files.length);
            // If the directory can't be listed, listFiles returns null and files.length throws,
            // which the catch turns into 1; a directory with no match also gives 1.
            return files.length > 0 ? files.length : 1;
        } catch (Exception e) {
            Log.d(TAG, "CPU Count: Failed.");
            e.printStackTrace();
            return 1;
        }
    }
}
