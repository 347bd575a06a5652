package com.qualador.aiclean.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoaderHelper {
    private static final String TAG = "ImageLoaderHelper";
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);

    /**
     * Loads an http(s) URL or a local file path off the main thread and shows it in the view. A
     * picture that can't be loaded leaves the view as it is.
     */
    public static void bindImageByUrl(final String url, final ImageView imageView) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        sExecutor.execute(() -> {
            Bitmap bitmap = null;
            try {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    try (InputStream in = new URL(url).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } else {
                    // Local pictures are full-size photos; a quarter of each side is enough here.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    bitmap = BitmapFactory.decodeFile(url, options);
                }
            } catch (Exception e) {
                Log.d(TAG, "Load failed: " + url, e);
            }
            final Bitmap result = bitmap;
            if (result != null) {
                mainHandler.post(() -> imageView.setImageBitmap(result));
            }
        });
    }

    public static void bindLocalImage(int resId, ImageView imageView) {
        imageView.setImageResource(resId);
    }
}
