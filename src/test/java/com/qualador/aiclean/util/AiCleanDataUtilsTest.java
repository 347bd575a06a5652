/*
 * Runs AiCleanDataUtils against files made on the emulated external storage and rows in the media
 * providers that PhoneDataProvider installs. One test finds and deletes pictures under hidden
 * folders; the other matches thumbnail rows against image rows and files to find thumbnails whose
 * picture is gone, then deletes them.
 */
package com.qualador.aiclean.util;

import static com.qualador.testutil.ExternalStorage.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.qualador.testutil.AppState;
import com.qualador.testutil.PhoneDataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Which pictures count as recoverable: the start card shows them and the clean deletes them.
 */
@RunWith(RobolectricTestRunner.class)
public class AiCleanDataUtilsTest {
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri THUMBNAILS = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
    private final Context context = RuntimeEnvironment.getApplication();
    private final File sdcard = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() {
        AppState.reset();
        // Installs the providers that insert and count use, so each test starts from empty tables.
        PhoneDataProvider.install();
    }

    /**
     * Inserts an image row whose _data is the path and returns its id, parsed from the last
     * segment of the new row's URI.
     */
    private long image(String path) {
        return Long.parseLong(PhoneDataProvider.insert(context, IMAGES, "_data", path).getLastPathSegment());
    }

    @Test
    public void restorablePicturesArePictureFilesBelowHiddenFolders() throws Exception {
        // Both count: a.jpg lies in a hidden folder, and b.PNG is two levels below one with an
        // upper-case extension.
        String trash = file(".trash/a.jpg");
        String nested = file(".cache/sub/b.PNG");
        // A text file in a hidden folder is not a picture, and DCIM/c.jpg is not under a hidden
        // folder.
        file(".trash/notes.txt");
        file("DCIM/c.jpg");
        // The media store's thumbnails are counted as orphan thumbnails, not here.
        String thumbnail = file("DCIM/.thumbnails/t9.jpg");
        assertEquals(new HashSet<>(Arrays.asList(trash, nested)), new HashSet<>(AiCleanDataUtils.getCanRestoreImage()));

        // Deleting removes only the listed pictures; the plain picture and the thumbnail file
        // stay.
        AiCleanDataUtils.deleteRestoreImage();
        assertTrue(AiCleanDataUtils.getCanRestoreImage().isEmpty());
        assertTrue(new File(sdcard, "DCIM/c.jpg").exists() && new File(thumbnail).exists());
    }

    @Test
    public void orphanThumbnailsAreThoseWhosePictureIsGone() throws Exception {
        String kept = file("thumbs/kept.jpg");
        String ofDeleted = file("thumbs/deleted.jpg");
        String ofUnknown = file("thumbs/unknown.jpg");
        // kept's image row points at a file that exists, so its thumbnail is not an orphan.
        PhoneDataProvider.insert(context, THUMBNAILS, "_data", kept, "image_id", image(file("DCIM/kept.jpg")));
        // gone.jpg has an image row but no file is made, so its thumbnail counts as an orphan.
        PhoneDataProvider.insert(context, THUMBNAILS, "_data", ofDeleted, "image_id", image(sdcard + "/DCIM/gone.jpg"));
        // No image row has id 99, so this thumbnail is an orphan as well.
        PhoneDataProvider.insert(context, THUMBNAILS, "_data", ofUnknown, "image_id", 99);
        // The thumbnail file itself was never made, so this row is left out.
        PhoneDataProvider.insert(context, THUMBNAILS, "_data", sdcard + "/thumbs/missing.jpg", "image_id", 98);
        // Orphans come back in insertion order.
        assertEquals(Arrays.asList(ofDeleted, ofUnknown), AiCleanDataUtils.getOnlyHaveThumbnailsPictures(context));

        AiCleanDataUtils.deleteThumbnailsImage(context);
        assertFalse(new File(ofDeleted).exists() || new File(ofUnknown).exists());
        assertTrue(new File(kept).exists());
        // Every thumbnail row is removed, kept's included, while kept's file stays.
        assertEquals(0, PhoneDataProvider.count(context, THUMBNAILS));
    }
}
