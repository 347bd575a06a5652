package com.qualador.aicleancore.algo;

/**
 * A free-space eraser: prepare() collects the disks, start() fills their free space in the
 * background and reports to the listener, cleanUp() removes the fill files.
 */
public interface IClearDisk {
    void prepare();

    void start();

    void stop();

    void pause();

    void resume();

    void cleanUp();

    void setClearListener(IClearDiskListener listener);

    void setRunCount(int runCount);
}
