package com.qualador.aicleancore.algo;

import android.content.Context;

public class ClearDiskAlgoFactory {

    /**
     * 0 copy one file until the disk is full, 1 write big files, 2 multi-threaded copies,
     * 3 multi-threaded writes (the one with pause and resume). Other types give null.
     */
    public static IClearDisk createClearDiskAlgo(int type, Context context) {
        switch (type) {
            case 0:
                return new ClearDiskByCopyFile(context);
            case 1:
                return new ClearDiskByWriteBigFile(context);
            case 2:
                return new ClearDiskOverrideByCopyMT(context);
            case 3:
                return new ClearDiskOverrideByCreateMT(context);
            default:
                return null;
        }
    }
}
