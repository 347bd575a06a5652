package com.qualador.aicleancore.algo;

/**
 * Called on the eraser's worker threads.
 */
public interface IClearDiskListener {
    void onClearStart();

    void onClearFinish();

    /**
     * 1: stopped by the user, 2: a fill file could not be written.
     */
    void onError(int errCode);

    void onProgress(long currentSize, long totalSize);
}
