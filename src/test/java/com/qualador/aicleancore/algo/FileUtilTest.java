/*
 * Checks FileUtil's file creation, copying, empty-file sizing and size lookup inside a JUnit
 * temporary folder, reading files back whole to compare their bytes.
 */
package com.qualador.aicleancore.algo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class FileUtilTest {
    private static final int MB = 1024 * 1024;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String path(String name) {
        return new File(folder.getRoot(), name).getPath();
    }

    private static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void createFileWritesRandomChunksAndTheRemainder() throws Exception {
        // 25 MiB: two random 10 MiB chunks and a random 5 MiB rest.
        String big = path("big");
        // Arguments: size, unit, fill byte, and whether to write random bytes.
        assertTrue(FileUtil.createFile(big, 25, FileUtil.FileUnit.MB, (byte) 0x5a, true));
        byte[] data = bytes(big);
        assertEquals(25 * MB, data.length);
        byte[] rest = new byte[5 * MB];
        Arrays.fill(rest, (byte) 0x5a);
        // The last 5 MiB is not all fill bytes, so the remainder is randomized too.
        assertFalse(Arrays.equals(rest, Arrays.copyOfRange(data, 20 * MB, 25 * MB)));
        // Nor is the first chunk.
        assertFalse(Arrays.equals(rest, Arrays.copyOfRange(data, 0, 5 * MB)));

        // 3 KiB in 1 KiB chunks, all of the fill byte.
        String small = path("small");
        assertTrue(FileUtil.createFile(small, 3, FileUtil.FileUnit.KB, (byte) 7, false));
        byte[] sevens = new byte[3 * 1024];
        Arrays.fill(sevens, (byte) 7);
        assertArrayEquals(sevens, bytes(small));

        // A missing parent directory makes creation fail instead of creating the directories.
        assertFalse(FileUtil.createFile(path("missing/dir/file"), 1, FileUtil.FileUnit.KB, (byte) 0, true));
        // A size of zero still succeeds and leaves an empty file.
        assertTrue(FileUtil.createFile(path("zero"), 0, FileUtil.FileUnit.KB, (byte) 0, true));
        assertEquals(0, bytes(path("zero")).length);
    }

    @Test
    public void copyFileAndEmptyFiles() throws Exception {
        String source = path("source");
        FileUtil.createFile(source, 2, FileUtil.FileUnit.MB, (byte) 0, true);
        String copy = path("copy");
        FileUtil.createFile(copy, 3, FileUtil.FileUnit.MB, (byte) 0, true);   // overwritten, not appended
        assertTrue(FileUtil.copyFile(source, copy));
        assertArrayEquals(bytes(source), bytes(copy));
        // A missing source gives false.
        assertFalse(FileUtil.copyFile(path("none"), path("copy2")));

        File empty = new File(path("empty"));
        // Sets the length to 5 MiB, which fileSize then reads back.
        FileUtil.createEmptyFile(empty, 5 * MB);
        assertEquals(5 * MB, FileUtil.fileSize(empty.getPath()));
        // A second call with a smaller length shrinks the file to 10 bytes.
        FileUtil.createEmptyFile(empty, 10);
        assertEquals(10, empty.length());
        // A missing file has size 0.
        assertEquals(0, FileUtil.fileSize(path("none")));
    }
}
