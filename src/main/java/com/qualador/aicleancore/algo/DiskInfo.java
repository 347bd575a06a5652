/*
 * Holds one disk's path, total size and free size for the clearing code, which uses the path as
 * the directory for its fill files and compares the sizes with byte counts. The ready flag is only
 * stored and returned.
 */
package com.qualador.aicleancore.algo;

public class DiskInfo 
{
	private String diskPath;
	private long diskTotalSize;
	private long	diskFreeSize;
	private boolean isReady;
	
	public String getDiskPath() {
		return diskPath;
	}
	public void setDiskPath(String diskPath) {
		this.diskPath = diskPath;
	}
	public long getDiskFreeSize() {
		return diskFreeSize;
	}
	public void setDiskFreeSize(long diskFreeSize) {
		this.diskFreeSize = diskFreeSize;
	}
	public boolean isReady() {
		return isReady;
	}
	public void setReady(boolean isReady) {
		this.isReady = isReady;
	}
	public long getDiskTotalSize() {
		return diskTotalSize;
	}
	public void setDiskTotalSize(long diskTotalSize) {
		this.diskTotalSize = diskTotalSize;
	}
	
}
