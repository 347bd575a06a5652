/*
 * Overwrites free space by filling each listed disk with files of random bytes, written by two
 * writer threads under one worker thread. For each pass the worker builds the file list from
 * diskInfoList, starts the writers and waits on a latch until both end, then reports errors and
 * calls cleanUp. Writers claim files through the synchronized getOneFreeFileInfo and report
 * progress to mListener. Files past 85% of a disk's capacity are deleted once written, and a full
 * disk marks the rest of its files done. pause(), resume() and stop() act through a shared pause
 * flag, a volatile stop flag and one lock per writer.
 */
package com.qualador.aicleancore.algo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 功能:     多线程填充文件实现清空文件，传统的清理方式
 *
 */
@SuppressWarnings("unused")
public class ClearDiskOverrideByCreateMT extends ClearDiskBase implements IClearDisk 
{
    private final static int DEFAULT_THREAD_COUNT = 1;
    
    /**
     * Set by stop() and cleared only by a fresh start(). Writers test it before every channel
     * write and between batches, so a stop ends the current file within one write call. The worker
     * tests it before and after building the list and after each pass.
     */
    private volatile boolean              shouldStopNow     = false;
    
    /**
     * The files of the current pass, rebuilt by initFileInfo at the start of each pass and shared
     * by both writers. Claims and no-space marking go through the synchronized methods on this
     * object.
     */
    private ArrayList<FileInfo> fileInfoList       = new ArrayList<FileInfo>();
    private volatile boolean     hasStarted         = false;
    private          String      TAG                = "ClearDiskOverrideByCreateMT";
    private          WorkerThread workerThread        = null;
    private          WorkerThread stoppedWorkerThread = null;
    /**
     * Files finished in the current pass, reset to 0 once each list is built. The object is also
     * the monitor that orders progress reports.
     */
    private          AtomicInteger finishFileCount   = new AtomicInteger();
    /**
     * Shared pause flag, read by every writer only at the top of its loop, before it claims its
     * next file.
     */
    private AtomicBoolean isThreadShouldPause = new AtomicBoolean(false);
    /**
     * Size of the current pass's list, used as the total in every onProgress call.
     */
    private          int totalFileCount    = 0;

    private          boolean                    shouldPause = false;
    /**
     * Unit of each write: 2 MiB (2097152 bytes). Files are written as whole batches, so a 512 MiB
     * file takes 256 batches and a 32 MiB file takes 16.
     */
    private volatile static long                BATCH_SIZE  = 1024 * 1024 * 2;
    
    public ClearDiskOverrideByCreateMT(Context context)
    {
        super(context);
        Log.d(TAG, "ClearDiskOverrideByCreateMT context = " + context);
    }

    public void prepare() {
    	super.prepare();
    }
    
    /**
     * Calling this while a worker is still running only resumes it. A fresh run waits for a
     * stopped worker to end, then clears the pause and stop flags before the new worker starts.
     */
    public void start() {
    	Log.d(TAG, "Start");
    	if (workerThread != null && workerThread.isAlive()) {
    		Log.d(TAG, "Clear thread cannot started twice!");
    		resume();
    	} else {
            if (stoppedWorkerThread != null) {
                try {stoppedWorkerThread.join();} catch (InterruptedException e) {e.printStackTrace();}
            }
            shouldPause = false;
            shouldStopNow = false;
            workerThread = new WorkerThread();
            workerThread.start();
    	}
    }

    /**
     * The flag is set before the paused writers are woken, so they see it when wait() returns and
     * break. The reference is dropped so a later start() builds a new worker, once this one has
     * ended.
     */
    public void stop() {
    	Log.d(TAG, "Stop");
        shouldStopNow = true;
        if (workerThread != null) {
        	workerThread.stopWork();
        	stoppedWorkerThread = workerThread;
        	workerThread = null;
        }
    }

    public void pause() {
    	Log.d(TAG, "Pause");
        shouldPause = true;
        if (workerThread != null) {
        	workerThread.pauseWork();
        }
    }

    public void resume() {
    	Log.d(TAG, "Resume");
        shouldPause = false;
        if (workerThread != null) {
        	workerThread.resumeWork();
        }
    }

    /**
     * Writer loop: claim the next unwritten file, overwrite it from the start with random bytes in
     * BATCH_SIZE batches, force it to storage, delete it if marked, and count it. It leaves the
     * loop when nothing is left to claim or a stop is seen, then counts down the shared latch.
     */
    private class WriteThread extends Thread 
    {
        private int        index        = 0;
        private String tag = "WriteThread";
        private CountDownLatch countDownLatch = null;
        private boolean isPaused = false;
        /**
         * The lock this writer waits on while paused. The worker creates one per writer and keeps
         * them in lockArray, so that resume and stop can notify each of them.
         */
        private Object lockObj = null;

        public WriteThread(int index, CountDownLatch countDownLatch, Object lockObj) {
            this.index = index;
            this.countDownLatch = countDownLatch;
            this.lockObj = lockObj;
            tag = "WT[" + index + "]"; 
            Log.d(tag, "WriteThread " + this.index + ", lockObj = " + lockObj);
            
        }

        public void dump() {
            Log.d(tag, "WriteThread " + index + " dump!");
        }

        public void run() {
        
            Log.d(tag, "WriteThread " + index + " is running!");
            long splitIterator = 0;
            long splitMod = 0;
            Random rand = new Random();
    
            while (!shouldStopNow) {
                // Pausing is checked only here, so a writer finishes the whole file it is writing
                // before it stops for a pause.
                if (isThreadShouldPause.get())
                {
                	if(null!=lockObj)
                	{
	                	try{
							Log.d(tag, "Write thread paused");
							// Each writer waits on its own lock. Both resumeWork and stopWork
							// notify every lock. An interrupt is logged and the writer carries on.
							// The flag is checked again under the lock, so a resume that comes
							// before the wait is not missed.
							synchronized (lockObj) {if (isThreadShouldPause.get()) lockObj.wait();}
							Log.d(tag, "Write thread resumed");
	                        if (shouldStopNow) {
	                            Log.d(tag, "Stop now");
	                            break;
	                        }
	                    }catch (InterruptedException e) {e.printStackTrace();}
                	}
                }
                // A null claim means every file is either already claimed or has an error code,
                // which ends this writer.
                FileInfo fileInfo = getOneFreeFileInfo();
                if (fileInfo != null) {
                    Log.d(tag, "Write file: " + fileInfo.getFilePath());
                    
                    if(fileInfo.getFilePath().startsWith("/data")) {
                        Log.d(TAG, "It is data!");
                    }
                    
                    long fileSize = fileInfo.getFileSize();
                    splitIterator = fileSize / BATCH_SIZE;
                    splitMod = fileSize % BATCH_SIZE;
                    int maxCount = 1;
                    boolean shouldExitSinceNoDiskSpace = false;
                    if(fileInfo.isShouldDeleteOneFileAfterWritten())
                    {
                        maxCount = 1;
                    }
                    
                    for(int j = 0; j < maxCount && !shouldExitSinceNoDiskSpace; j++)
                    {
                        FileOutputStream fout = null;
                        try {
                            // FileOutputStream creates the file or truncates an existing one, so
                            // writing starts from an empty file at offset 0.
                            File f = new File(fileInfo.getFilePath());
                            // 开启文件
                            fout = new FileOutputStream(f);
                            // 获得文件通道
                            FileChannel fc = fout.getChannel();
                            // 从文件开头写入
                            fc.position(0);

                            // One batch-sized direct buffer is filled once per file, so every
                            // batch of that file writes the same random bytes.
                            ByteBuffer bb = ByteBuffer.allocateDirect((int) BATCH_SIZE);
                            // 填充数据
                            for (int i = 0; i < BATCH_SIZE ; i++) {
                                byte b = (byte) (rand.nextInt() % 256);
                                // An absolute put leaves the position at 0 and the limit at
                                // capacity, so the buffer is ready to write with no flip.
                                bb.put(i, b);
                            }
    
                            // 按批次写入文件
                            for (int i = 0; i < splitIterator; i++) {
                                // A channel write can take fewer bytes than remain, so this loop
                                // repeats until the batch is drained, a stop is seen or the disk
                                // is found full.
                                while (bb.hasRemaining() && !shouldStopNow  && !shouldExitSinceNoDiskSpace) {
                                    try{
                                        fc.write(bb);
                                    }
                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                        String exceptionMessage = e.getLocalizedMessage();
                                        Log.d(TAG, "Exception message: " + exceptionMessage);
                                        // Running out of space is detected from the exception
                                        // text. For any other failure it asks how much space is
                                        // free and treats less than 100 MiB (104857600 bytes) as
                                        // full; with more free, the file fails with error code 2.
                                        if((!TextUtils.isEmpty(exceptionMessage)) &&
                                                (exceptionMessage.contains("Space") || exceptionMessage.contains("space") ||
                                                 exceptionMessage.contains("Quota") || exceptionMessage.contains("quota")))
                                        {
                                            shouldExitSinceNoDiskSpace = true;
                                        }
                                        else
                                        {
                                            long availSize = DiskUtil.getAvailableSizeByPath(fileInfo.getFilePath());
                                            if(availSize < 100 * 1024 * 1024)
                                            {
                                                shouldExitSinceNoDiskSpace = true;
                                            }
                                            else
                                            {
                                                // Wrapped so the outer catch gives this file error
                                                // code 2, and the writer then goes on to claim its
                                                // next file.
                                                throw new IOException(e);
                                            }
                                        }

                                        if(shouldExitSinceNoDiskSpace) {
                                            // Marks every unclaimed file in this file's directory
                                            // as done, so neither writer claims more files on the
                                            // full disk. The file being written stays claimed and
                                            // is not given an error code.
                                            markFileAsWrittenIfNoSpace(fileInfo.getFilePath());
                                            break;
                                        }
                                    }
                                }
                                // clear() resets the position to 0 and the limit to capacity, so
                                // the next batch rewrites the same bytes.
                                bb.clear();
                                
                                if(shouldStopNow || shouldExitSinceNoDiskSpace) {
                                    break;
                                }
                            }
    
                            // Flushes content and metadata to the device before the file is closed
                            // and possibly deleted. This also runs for a file cut short by a stop
                            // or a full disk, so its partial content is forced too.
                            fc.force(true);
                            fout.close();
                            
                            if(fileInfo.isShouldDeleteOneFileAfterWritten()) {
                                Log.d(tag, "Delete after written: " + fileInfo.getFilePath());
                                // Files past the 85% threshold are removed right after writing,
                                // even when a stop or a full disk cut them short.
                                f.delete();
                            }
                        } catch (IOException e) {
                            // A non-zero code keeps the file from being claimed again and makes
                            // the worker report onError(2) after the pass.
                            fileInfo.setErrCode(2);
                            e.printStackTrace();
                            break;
                        } finally {
                            try {
                                if (fout != null) {
                                    fout.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Counted for every claimed file, including ones that failed or were cut short
                    // by a stop. Counted and reported under one lock, so the writers' reports come
                    // one at a time and in rising order.
                    synchronized (finishFileCount) {
                        finishFileCount.getAndIncrement();
                        if(mListener != null){
                            mListener.onProgress(finishFileCount.get(), totalFileCount);
                        }
                    }
                } else {
                    Log.d(tag, "WORK DONE!");
                    break;
                }
            }
            // Reached whether the loop ended by break or by the stop flag. The worker's await
            // returns once both writers have passed here.
            countDownLatch.countDown();
            Log.d(tag, "Thread exit now!");
        }
    }
    
    /**
     * Below 512 MiB free, files are 32 MiB; otherwise they are 512 MiB. Example: 100 MiB free
     * gives 32 MiB files, and the ceiling division in initFileInfo then makes 4 of them, 128 MiB
     * in all, more than the free space.
     */
    private long getSingleFileSize(long availableDiskSize) {
        long oneFileSize = 512 * 1024 * 1024;

        if(availableDiskSize < 512 * 1024 * 1024) {
            oneFileSize = 32 * 1024 * 1024; 
        } else if(availableDiskSize < 0) {
            oneFileSize = 64 * 1024 * 1024; 
        } else if(availableDiskSize < 0) {
            oneFileSize = 128 * 1024 * 1024; 
        } else if(availableDiskSize < 0) {
            oneFileSize = 256 * 1024 * 1024; 
        }
        
        return oneFileSize;
    }
    
    /**
     * Runs the clear. It calls onClearStart, then for each of runCount passes builds the file
     * list, starts two writers and waits for both, reports errors and calls cleanUp. onClearFinish
     * follows only when no stop was seen.
     */
    private class WorkerThread extends Thread
    {
    	private CountDownLatch countDownLatch = null;
    	/**
    	 * One lock per writer, in writer order. It stays null until the first pass builds it, and
    	 * until then stopWork and resumeWork only change the flag.
    	 */
    	private Object[]           lockArray = null;

    	public WorkerThread() {
    	}
    	    	
        /**
         * Clears the pause flag before notifying, so a woken writer finds no pause and reads
         * shouldStopNow, which stop() has already set.
         */
        public void stopWork() {
            Log.d(TAG, "stopWork");
            isThreadShouldPause.set(false);
        
            if(null != lockArray)
            {
                for(int i = 0; i < lockArray.length; i++)
                {
                    synchronized (lockArray[i]) {
                        lockArray[i].notifyAll();
                    }
                }
            }
        }

        /**
         * Only sets the flag. No writer blocks until it next reaches the top of its loop.
         */
        public void pauseWork() {
            Log.d(TAG, "pauseWork");
            isThreadShouldPause.set(true);
        }

        /**
         * Clears the flag first, then notifies each lock while holding its monitor, which
         * notifyAll requires. A writer that had not yet waited sees the cleared flag under the
         * lock and skips the wait.
         */
        public void resumeWork() {
            Log.d(TAG, "resumeWork");
            isThreadShouldPause.set(false);
            
            if(null != lockArray)
            {
                for(int i = 0; i < lockArray.length; i++)
                {
                    synchronized (lockArray[i]) {
                        lockArray[i].notifyAll();
                    }
                }
            }
        }
        
    	public void run()
    	{
    		Log.d(TAG, "Thread start...");
    		if(mListener != null){
        		mListener.onClearStart();    	  
    		}
    		// runCount comes from the base class. Each pass builds a fresh file list and writes
    		// the free space again.
    		for (int i = 0; i < runCount; i++)
    		{
    			Log.d(TAG, "Run count = " + i);
  		    	//从清理的源头开始检查cancel
		        if (shouldStopNow) {
		        	Log.d(TAG, "Stop because of user cancelled it");
		        	if (mListener != null) mListener.onError(1);
		        	return;
		        }
		        
	    		//调用方法初始化
	    		initFileInfo();
	    		Log.d(TAG, "Init done!");
	    		totalFileCount = fileInfoList.size();
	    		// 初始化完成后就可以立刻通知用户进度信息
	    		finishFileCount.set(0);
	    		// Reports 0 of N as soon as the list is ready, before any writer starts.
	    		if(mListener != null){
	    			mListener.onProgress(0, totalFileCount);    	  
	    		}
	    		
		        if (shouldStopNow) {
		        	Log.d(TAG, "Stop because of user cancelled it");
		        	if (mListener != null) mListener.onError(1);
		        	return;
		        }

		        // Fixed at two writers. lockArray, the latch and the writer list are all sized
		        // from this value.
		        int writeThreadCount = 2;
	    		Log.d(TAG, "writeThreadCount = " + writeThreadCount);

	    		lockArray = new Object[writeThreadCount];
	    		countDownLatch = new CountDownLatch(writeThreadCount);
	    		// 生成指定数量的线程对象
	    		ArrayList<WriteThread> writeThreadList = new  ArrayList<WriteThread>();
    		
	    		for (int j = 0; j < writeThreadCount; j++)	{
		    		lockArray[j] = new Object();
		    		writeThreadList.add(new WriteThread(j, countDownLatch, lockArray[j]));
		    	}
		    	
	    		// 依次启动线程序
		    	for (WriteThread wt : writeThreadList)	{
	                wt.start();
	    		}
	    		
                try {
        			// Blocks until both writers have counted down, which happens when the list is
        			// used up or a stop ends them.
        			countDownLatch.await();
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
                
                // A cancelled pass still checks error codes and calls cleanUp, then returns
                // without onClearFinish.
                if (shouldStopNow) {
		        	Log.d(TAG, "Stop because of user cancelled it");
		          	if (mListener != null) mListener.onError(1);
		        }
                
                // 清理完成，检查是否有错误
            	for (FileInfo f : fileInfoList) {
                    // Reported once per failed file, so two failed files give two onError(2)
                    // calls.
                    if(f.getErrCode() != 0 && mListener != null) {
                        mListener.onError(2);
                    }
                }
            	
    			cleanUp();
    			// After cleanUp, a stop ends the run before any further pass and before
    			// onClearFinish.
    			if (shouldStopNow) return;
	    	}
	    	if(mListener != null){
	    		Log.d(TAG, "Finish now");
	    		mListener.onClearFinish();    	  
        	}
    	}

    	/**
    	 * Example: 64 GiB total and 20 GiB free gives 512 MiB files, so the count is ceil(20480 /
    	 * 512) = 40. 85% of the total less the 44 GiB in use leaves 10.4 GiB, room for 20 files, so
    	 * files 0 to 19 stay and files 20 to 39 are deleted after writing.
    	 */
    	private void initFileInfo()
    	{
    		// Each pass starts from an empty list. Disks are added in diskInfoList order, and
    		// writers claim files in that same order.
    		fileInfoList.clear();
    		if(diskInfoList != null)
    		{
                for(DiskInfo diskInfo : diskInfoList)
                {
                	Log.d(TAG, "Disk path: " + diskInfo.getDiskPath());
                	Log.d(TAG, "Disk total size: " + formatStorage(diskInfo.getDiskTotalSize()));
                	Log.d(TAG, "Disk free size: " + formatStorage(diskInfo.getDiskFreeSize()));
                	
                    long diskTotalSize = diskInfo.getDiskTotalSize();
                    long realAvailableDiskSize = diskInfo.getDiskFreeSize();
                    
                    // Free room below 85% of the disk: the space already used counts against it.
                    long availableDiskSize85p = diskTotalSize * 85 / 100 - (diskTotalSize - realAvailableDiskSize);
                    Log.d(TAG, "Disk threshold size: " + formatStorage(availableDiskSize85p));

                    // Sized from the real free space, not from the 85% figure.
                    long singleFileSize = getSingleFileSize(realAvailableDiskSize);
                    Log.d(TAG, "singleFileSize: " + singleFileSize);

                    // Ceiling division, so the files together cover all the free space: 20 GiB
                    // free in 512 MiB files gives 40, and zero free gives none.
                    long fileTotalCount = (realAvailableDiskSize + singleFileSize - 1)/singleFileSize;
                    // This is zero or negative when more than 15% of the disk is already used, and
                    // then every file is deleted after writing. Example: 100 GiB total with 10 GiB
                    // free gives 85 − 90 = −5 GiB, which is a count of −10.
                    long fileNotWarningMaxCount = availableDiskSize85p / singleFileSize;
                    
                    // When every file fits under the 85% line, the last file is still marked for
                    // deletion unless it is the only file, which is then kept. Example: 3 files
                    // with room for 5 gives a keep count of 2.
                    if(fileNotWarningMaxCount >= fileTotalCount) {
                        if(fileTotalCount > 1) {
                            fileNotWarningMaxCount = fileTotalCount - 1;
                        }
                    }

                    Log.d(TAG, "fileTotalCount: " + formatStorage(fileTotalCount));
                    Log.d(TAG, "fileNotWarningMaxCount: " + formatStorage(fileNotWarningMaxCount));
                    
                    // Taken once per disk, so names on one disk differ only by their index.
                    String currentTime = System.currentTimeMillis() + "";
                    for(int i = 0; i < fileTotalCount; ++i)
                    {
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setFilePath(diskInfo.getDiskPath() + "/" + FILE_NAME_PREFIX + currentTime + "_" + i + FILE_NAME_SUFFIX);
                        fileInfo.setCreated(false);
                        fileInfo.setDeleted(false);
                        fileInfo.setFileSize(singleFileSize);
                        fileInfo.setWritten(false);
                        if(i < fileNotWarningMaxCount) {
                        	fileInfo.setShouldDeleteOneFileAfterWritten(false);
                        } else {
                        	fileInfo.setShouldDeleteOneFileAfterWritten(true);
                        }
                        fileInfoList.add(fileInfo);
                    }
                }
    		}
    	}
    }
    
    /**
     * Synchronized on this object together with markFileAsWrittenIfNoSpace, so each file is
     * claimed by one writer only. Setting written marks the claim before any byte is written, and
     * files are handed out in list order.
     */
    public synchronized FileInfo getOneFreeFileInfo() {
        for(FileInfo fileInfo : fileInfoList) {
            if((fileInfo.getErrCode() == 0) && (fileInfo.isWritten() == false)) {
                fileInfo.setWritten(true);
                return fileInfo;
            }
        }
        return null;
    }

    /**
     * Called by a writer whose write found the disk full. Each unclaimed file whose path starts
     * with that file's directory is marked written and counted as finished, so the count can reach
     * the total without those files being written. No onProgress call is made here.
     */
    public synchronized void markFileAsWrittenIfNoSpace(String filePathNoSpace) {
        String diskPath = "";
        if(!TextUtils.isEmpty(filePathNoSpace)) {
            // Example: the path "/mnt/a/f" gives the prefix "/mnt/a". A path with no slash changes
            // nothing.
            int lastIndex = filePathNoSpace.lastIndexOf("/");
            if(lastIndex >= 0) {
                diskPath = filePathNoSpace.substring(0, lastIndex);
                if(fileInfoList != null) {
                    for(FileInfo fileInfo : fileInfoList) {
                        if(fileInfo.isWritten() == false) {
                            if(fileInfo.getFilePath() != null) {
                                if(fileInfo.getFilePath().startsWith(diskPath)) {
                                    fileInfo.setWritten(true);
                                    finishFileCount.getAndIncrement();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
