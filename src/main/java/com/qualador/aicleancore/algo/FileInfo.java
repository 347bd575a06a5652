/*
 * Holds the state of one fill file of a multi-threaded eraser: its path, the source it was made
 * from, its index and size, flags for created, written and deleted, a flag for deleting one file
 * once writing is done, and an error code. It is a plain mutable holder with no checks and no
 * synchronization. Code that shares one instance across threads has to order those reads and
 * writes itself. A new instance starts with null strings, zero numbers and all flags false.
 */
package com.qualador.aicleancore.algo;

/**
 * One fill file of a multi-threaded eraser.
 */
public class FileInfo {
    private String filePath;
    private String fileSource;
    private int fileIndex;
    private long fileSize;
    private boolean created;
    private boolean deleted;
    private boolean written;
    private boolean shouldDeleteOneFileAfterWritten;
    /**
     * Stays 0, the int default, until a writer sets a code.
     */
    private int errCode;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileSource() {
        return fileSource;
    }

    public void setFileSource(String fileSource) {
        this.fileSource = fileSource;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setCreated(boolean created) {
        this.created = created;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isWritten() {
        return written;
    }

    public void setWritten(boolean written) {
        this.written = written;
    }

    public boolean isShouldDeleteOneFileAfterWritten() {
        return shouldDeleteOneFileAfterWritten;
    }

    public void setShouldDeleteOneFileAfterWritten(boolean shouldDeleteOneFileAfterWritten) {
        this.shouldDeleteOneFileAfterWritten = shouldDeleteOneFileAfterWritten;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }
}
