package com.qualador.aiclean.bean;

/**
 * One report of the disk wipe: its stage (AiCleanManager's stage ids), when it started and how
 * far it has got.
 */
public class DeepCleanInfo {
    public int stage;
    public long startWipeTime;
    public long currentSize;
    public long totalSize;
}
