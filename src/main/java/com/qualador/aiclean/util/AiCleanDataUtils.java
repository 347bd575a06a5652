/*
 * Static helpers over content providers and the external storage. They count pictures, videos,
 * messages, contacts and call history by the row count of a whole-table query. They list picture
 * paths, thumbnails whose originals are gone, and picture files under dot folders. They also
 * delete the last two groups. Each delete method recomputes its list by calling the matching
 * getter, so each delete costs one full scan.
 */
package com.qualador.aiclean.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Counts and lists what the cleaning screen wipes. A provider that answers with a null cursor
 * counts as empty.
 */
public class AiCleanDataUtils {
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".bmp", ".gif", ".webp"};

    /**
     * A query with no projection or filter, so the count is every row. The cursor is closed before
     * returning.
     */
    private static int count(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public static int getImageCount(Context context) {
        return count(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public static int getVideoCount(Context context) {
        return count(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    public static int getSmsCount(Context context) {
        return count(context, Uri.parse("content://sms"));
    }

    public static int getContactCount(Context context) {
        return count(context, ContactsContract.Contacts.CONTENT_URI);
    }

    public static int getCallHistoryCount(Context context) {
        return count(context, CallLog.Calls.CONTENT_URI);
    }

    /**
     * The file paths of the pictures in the media store.
     */
    public static List<String> getImageList(Context context) {
        List<String> imageList = new ArrayList<>();
        // Only DATA is requested, so column 0 is the path. A row with a null path adds a null
        // entry.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                imageList.add(cursor.getString(0));
            }
            cursor.close();
        }
        return imageList;
    }

    /**
     * Thumbnail files whose original picture is gone: no media row, or its file was deleted.
     */
    public static List<String> getOnlyHaveThumbnailsPictures(Context context) {
        // Maps each media id to its path, so thumbnail rows can be matched to their picture by
        // IMAGE_ID in a single pass.
        Map<Long, String> imagePaths = new HashMap<>();
        Cursor imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null, null);
        if (imageCursor != null) {
            while (imageCursor.moveToNext()) {
                imagePaths.put(imageCursor.getLong(0), imageCursor.getString(1));
            }
            imageCursor.close();
        }

        List<String> thumbnails = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.IMAGE_ID}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String thumbnailPath = cursor.getString(0);
                // A thumbnail whose IMAGE_ID has no media row gets null here.
                String imagePath = imagePaths.get(cursor.getLong(1));
                // For example, a picture deleted from disk whose media row remains still counts
                // here. A thumbnail of a picture that is still present is skipped.
                if (thumbnailPath != null && new File(thumbnailPath).exists()
                        && (imagePath == null || !new File(imagePath).exists())) {
                    thumbnails.add(thumbnailPath);
                }
            }
            cursor.close();
        }
        return thumbnails;
    }

    /**
     * Pictures that a recovery tool could bring back: picture files inside hidden folders of the
     * external storage, such as trash and cache folders. The media store's own thumbnail folder is
     * left out: getOnlyHaveThumbnailsPictures covers it.
     */
    public static List<String> getCanRestoreImage() {
        List<String> images = new ArrayList<>();
        collectHiddenImages(Environment.getExternalStorageDirectory(), false, images);
        return images;
    }

    private static void collectHiddenImages(File dir, boolean inHiddenDir, List<String> images) {
        // Built again on each recursive call. When dir equals it, the walk gets no file list and
        // so never enters that folder.
        File thumbnailsDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/.thumbnails");
        // listFiles also gives null for unreadable folders or plain files, which ends that branch
        // quietly.
        File[] files = dir.equals(thumbnailsDir) ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Hidden status passes downward, so /.trash/a/b.jpg is collected while
                // /Pictures/b.jpg is not. A dot-named file inside a visible folder is not
                // collected either.
                collectHiddenImages(file, inHiddenDir || file.getName().startsWith("."), images);
            } else if (inHiddenDir && isImage(file.getName())) {
                images.add(file.getPath());
            }
        }
    }

    private static boolean isImage(String name) {
        // A fixed locale keeps the suffix test independent of the device language, so "A.JPG"
        // matches ".jpg".
        String lowerName = name.toLowerCase(Locale.US);
        for (String suffix : IMAGE_SUFFIXES) {
            if (lowerName.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    public static void deleteRestoreImage() {
        // Walks the whole external storage again through getCanRestoreImage before deleting.
        for (String path : getCanRestoreImage()) {
            // The result of delete is not checked, so a file that stays is passed over and the
            // loop goes on.
            new File(path).delete();
        }
    }

    /**
     * Deletes the thumbnails left by deleted pictures, and the thumbnail rows.
     */
    public static void deleteThumbnailsImage(Context context) {
        for (String path : getOnlyHaveThumbnailsPictures(context)) {
            new File(path).delete();
        }
        // After the files are deleted, every thumbnail row is deleted, not just the rows of the
        // removed files.
        context.getContentResolver().delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null, null);
    }
}
