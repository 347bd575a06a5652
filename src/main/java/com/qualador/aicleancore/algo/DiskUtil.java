/*
 * Reports total and available bytes for the external storage directory, the data directory or any
 * given path. Each figure comes from asking StatFs for a block count and multiplying it by the
 * block size. Available figures use getAvailableBlocks, the blocks open to ordinary apps.
 */
package com.qualador.aicleancore.algo;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class DiskUtil {
    /** 
     * 获取SD卡的可用空间大小，单位字节 
     * @return 
     */ 
    public static long getSDCardAvailableSize()
    { 
        File path = Environment.getExternalStorageDirectory(); 
        StatFs stat = new StatFs(path.getPath() + "/");
        long blockSize = stat.getBlockSize(); 
        long availableBlocks = stat.getAvailableBlocks(); 
        // Both factors are longs before they are multiplied, so a large volume cannot overflow:
        // 4096-byte blocks times 30,000,000 blocks is 122,880,000,000 bytes, beyond int range.
        return availableBlocks * blockSize; 
    } 
    
    public static long getSDCardTotalSize()
    { 
        File path = Environment.getExternalStorageDirectory(); 
        StatFs stat = new StatFs(path.getPath() + "/");
        long blockSize = stat.getBlockSize(); 
        long totalBlocks = stat.getBlockCount(); 
        return totalBlocks * blockSize; 
    }
    
    public static long getDataAvailableSize()
    {
        File path = Environment.getDataDirectory(); 
        StatFs stat = new StatFs(path.getPath() + "/");
        long blockSize = stat.getBlockSize(); 
        long availableBlocks = stat.getAvailableBlocks(); 
        return availableBlocks * blockSize; 
    }
    
    public static long getDataTotalSize()
    { 
        File path = Environment.getDataDirectory(); 
        StatFs stat = new StatFs(path.getPath() + "/");
        long blockSize = stat.getBlockSize(); 
        long totalBlocks = stat.getBlockCount(); 
        return totalBlocks * blockSize;
    }
    
    public static long getAvailableSizeByPath(String filepath) {
        // StatFs describes the file system that holds the path, so the writer can pass the path of
        // a file it is writing.
        StatFs stat = new StatFs(filepath);
        long blockSize = stat.getBlockSize(); 
        long availableBlocks = stat.getAvailableBlocks(); 
        return availableBlocks * blockSize; 
    }
}
