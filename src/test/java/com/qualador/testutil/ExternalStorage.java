package com.qualador.testutil;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExternalStorage {

    /**
     * An empty file at path below the external storage, its folders made; returns its full path.
     */
    public static String file(String path) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        return file.getPath();
    }
}
