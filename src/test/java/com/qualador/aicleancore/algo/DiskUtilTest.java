/*
 * Checks that DiskUtil's size getters multiply the registered StatFs block counts by the 4096-byte
 * block size in long arithmetic.
 */
package com.qualador.aicleancore.algo;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DiskUtilTest {

    @Test
    public void sizesAreBlocksTimesTheBlockSize() {
        // 4 KiB blocks; counts above 2^31 bytes must not overflow.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16_000_000, 9_000_000, 8_000_000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000, 1_500, 1_000);
        // 16,000,000 * 4096 is about 65.5 billion bytes, far past the int range.
        assertEquals(16_000_000 * 4096L, DiskUtil.getSDCardTotalSize());
        // Available size follows the available blocks (8,000,000), not the free blocks
        // (9,000,000).
        assertEquals(8_000_000 * 4096L, DiskUtil.getSDCardAvailableSize());
        assertEquals(2_000 * 4096L, DiskUtil.getDataTotalSize());
        assertEquals(1_000 * 4096L, DiskUtil.getDataAvailableSize());
        // A file path under external storage, even one that does not exist, yields that storage's
        // available size.
        assertEquals(8_000_000 * 4096L,
                DiskUtil.getAvailableSizeByPath(Environment.getExternalStorageDirectory() + "/.BITTMP1_0.BIT"));
    }
}
