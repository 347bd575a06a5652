package com.qualador.aicleancore.algo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Random;

public class FileUtil {

    public static long fileSize(String path) {
        File file = new File(path);
        return file.length();
    }

    /**
     * use RandomAccessFile to create a fix length empty file
     */
    public static void createEmptyFile(File file, long size) throws IOException {
        RandomAccessFile r = null;
        try {
            // setLength truncates a longer file or extends a shorter one to exactly size bytes;
            // the content of an extended region is not set here.
            r = new RandomAccessFile(file, "rw");
            r.setLength(size);
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * create a fix length empty file
     *
     * @throws IOException
     */
    public static void createFixLengthFile(File file, long size) throws IOException {
        // Extends the file by writing one zero byte at offset size - 1; the bytes before it are
        // not written. FileOutputStream truncates an existing file first.
        long start = System.currentTimeMillis();
        FileChannel fc = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fc = fos.getChannel();
            fc.write(ByteBuffer.allocate(1), size - 1);
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        long end = System.currentTimeMillis();
        System.out.println("total times " + (end - start));
    }

    /**
     * @param unit        filesize unit, KB,MB, GB
     * @param fill        fill byte
     * @param ifRandByte randomize every byte
     */
    public static boolean createFile(String filePath, long fileSize, FileUnit unit,
            final byte fill, final boolean ifRandByte) {
        // Converts fileSize to bytes using powers of 1024; the sum is a long, so GB sizes above 2
        // GB do not wrap.
        switch (unit) {
            case KB:
                fileSize *= 1024;
                break;
            case MB:
                fileSize *= (1024 * 1024);
                break;
            case GB:
                fileSize *= (1024 * 1024 * 1024);
                break;
        }
        File file = new File(filePath);
        FileOutputStream out = null;
        boolean isSucceed = false;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Chunk size depends on the total: from 1 byte to 1 KB it is the whole size, above 1 MB
            // it is 1 MB, and above 10 MB it is 10 MB. For example, 25 MB gives div = 10 MB, times
            // = 2 and remain = 5 MB, and 500 bytes gives div = 500 and times = 1. A size of 0
            // keeps div at 1 KB and writes nothing.
            long div = 1024;
            if (fileSize > 0 && fileSize <= div) {
                div = fileSize;
            }
            if (fileSize > (1024 * 1024)) {
                div = 1024 * 1024;
            }
            if (fileSize > (10 * 1024 * 1024)) {
                div = 10 * 1024 * 1024;
            }

            long times = fileSize / div;
            long remain = fileSize % div;
            Random r = new Random();
            out = new FileOutputStream(file);
            final FileChannel fc = out.getChannel();

            for (int i = 0; i < times; i++) {
                // 逐块填充并写入。
                ByteBuffer bb = ByteBuffer.allocate((int) div);
                for (int index = 0; index < bb.capacity(); index++) {
                    if (ifRandByte) {
                        // With ifRandByte, each byte takes the low 8 bits of a random int, so the
                        // fill argument is not used, here or in the remainder.
                        bb.put(index, (byte) (r.nextInt() % 256));
                    } else {
                        bb.put(index, fill);
                    }
                }
                // write
                while (bb.hasRemaining()) {
                    fc.write(bb);
                }
            }
            // 写入剩余的 bytes。
            if (!(remain == 0L)) {
                ByteBuffer last = ByteBuffer.allocate((int) remain);
                for (int j = 0; j < last.capacity(); j++) {
                    last.put(j, ifRandByte ? (byte) (r.nextInt() % 256) : fill);
                }
                // write
                while (last.hasRemaining()) {
                    fc.write(last);
                }
            }
            // Flushes content and metadata to storage before success is reported.
            fc.force(true);
            // Closed before isSucceed is set, so a close failure returns false. The second close
            // in finally then has no effect.
            out.close();
            isSucceed = true;
        } catch (IOException e) {
            e.printStackTrace();
            isSucceed = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return isSucceed;
    }

    /**
     * @return copy a file
     */
    public static boolean copyFile(String oldPath, String newPath) {
        File file = new File(newPath);
        FileChannel in = null;
        FileChannel out = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            in = new FileInputStream(oldPath).getChannel();
            out = new FileOutputStream(file).getChannel();
            // A single transferTo may move fewer bytes than requested, so it goes on from where
            // the last one stopped. A copy that stops short returns false.
            long transferred = 0;
            long count;
            while (transferred < in.size() && (count = in.transferTo(transferred, in.size() - transferred, out)) > 0) {
                transferred += count;
            }
            out.force(true);
            if (transferred == in.size()) {
                return true;
            } else {
                return false;
            }

        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public enum FileUnit {
        KB, MB, GB;
    }
}
