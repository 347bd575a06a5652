/*
 * Singleton that runs downloads one at a time on its own worker thread. It streams the response
 * into a fixed file name in the cache folder. Start, progress, success and failure are posted to
 * the listener through a main-looper Handler. A download requested while another runs waits in the
 * queue and then writes the same file. This class never calls onDownloadPaused.
 */
package com.qualador.aiclean.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qualador.aiclean.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the update APK into the app's cache folder. Every callback runs on the main thread.
 */
public class AiCleanDownloadManager {
    private static final String TAG = "AiCleanDownloadManager";
    private static AiCleanDownloadManager sInstance;
    /**
     * A single worker thread, so downloads run in order of request and never overlap.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static synchronized AiCleanDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new AiCleanDownloadManager();
        }
        return sInstance;
    }

    public void startDownloadApk(final String url, final DownloadStatusListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Posted before the job is queued, so start reaches the listener ahead of any progress
        // from the worker.
        mainHandler.post(listener::onDownloadStart);
        mExecutor.execute(() -> {
            File apkFile = new File(MyApplication.getAppContext().getCacheDir(), "aiclean_update.apk");
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Any status other than 200, such as 404, becomes an IOException and ends in
                // onDownloadFailed.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                // -1 when the server sends no length. Then every percent is 0, and only the first
                // chunk reports progress.
                final int total = connection.getContentLength();
                int current = 0;
                int lastPercent = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apkFile)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        current += read;
                        // One report per whole percent, not per buffer.
                        int percent = total > 0 ? (int) (current * 100L / total) : 0;
                        // With a total of 1,000,000 bytes, 8,192 bytes gives 0 and 16,384 gives 1,
                        // which triggers a report. The long multiply keeps current times 100 from
                        // overflowing int above about 21 MB.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            // Copied into a final local because the lambda runs later, when
                            // current may have grown.
                            final int now = current;
                            mainHandler.post(() -> listener.onDownloadProgress(total, now));
                        }
                    }
                }
                // Posted after the try-with-resources has closed both streams, so the file is
                // complete when the listener receives it.
                mainHandler.post(() -> listener.onDownloadSuccess(apkFile));
            } catch (IOException e) {
                Log.e(TAG, "Download failed: " + url, e);
                // If streaming has begun, the partial file stays in the cache; this path does not
                // remove it.
                mainHandler.post(listener::onDownloadFailed);
            } finally {
                // Released on success and failure alike. connection is still null if opening the
                // URL itself threw.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * startDownloadApk delivers each callback on the main thread. total is -1 when the length is
     * unknown.
     */
    public interface DownloadStatusListener {
        void onDownloadStart();

        void onDownloadProgress(int total, int current);

        void onDownloadPaused();

        void onDownloadSuccess(File apkFile);

        void onDownloadFailed();
    }
}
