/*
 * AsyncTask that runs seven ClearUtils deletions in a fixed order on its background thread:
 * images, videos, call log, contacts, SMS, the external storage directory and calendars. After
 * each step it publishes a pair of values, the type code and the time the step took in
 * milliseconds. After all the steps, or after the first exception, it publishes a final pair:
 * CLEAR_TYPE_ALL_DONE and the total elapsed milliseconds. isSuccess is true only when all seven
 * steps have finished.
 */
package com.qualador.aicleancore.algo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

public class ClearCommonDataTask extends AsyncTask<String, Long, Void> {
    /**
     * First value of each progress pair; the second value is the duration in milliseconds.
     */
    public static final long CLEAR_TYPE_ALL_DONE = 100L;
    public static final long CLEAR_TYPE_IMAGE = 1L;
    public static final long CLEAR_TYPE_VIDEO = 2L;
    public static final long CLEAR_TYPE_CALL_LOG = 3L;
    public static final long CLEAR_TYPE_CONTACT = 4L;
    public static final long CLEAR_TYPE_SMS = 5L;
    public static final long CLEAR_TYPE_SDCARD = 6L;
    public static final long CLEAR_TYPE_CALENDAR = 7L;
    private final ClearUtils clearUtils;
    private Context context;
    private boolean isSuccess = false;

    public ClearCommonDataTask(Context context) {
        this.context = context;
        clearUtils = new ClearUtils(context);
    }

    @Override
    protected Void doInBackground(String... params) {
        long startClearTime = System.currentTimeMillis();
        // An exception in any step skips the steps after it. For example, if deleteAllSms throws,
        // the external storage and calendar steps never run and publish no progress.
        try {

            long startTime1 = System.currentTimeMillis();
            clearUtils.deleteAllImg();
            publishProgress(CLEAR_TYPE_IMAGE, System.currentTimeMillis() - startTime1);

            long startTime2 = System.currentTimeMillis();
            clearUtils.deleteAllVideos();
            publishProgress(CLEAR_TYPE_VIDEO, System.currentTimeMillis() - startTime2);

            long startTime3 = System.currentTimeMillis();
            clearUtils.deleteAllCallLog();
            publishProgress(CLEAR_TYPE_CALL_LOG, System.currentTimeMillis() - startTime3);

            long startTime4 = System.currentTimeMillis();
            clearUtils.deepClearContact();
            publishProgress(CLEAR_TYPE_CONTACT, System.currentTimeMillis() - startTime4);

            long startTime5 = System.currentTimeMillis();
            clearUtils.deleteAllSms();
            publishProgress(CLEAR_TYPE_SMS, System.currentTimeMillis() - startTime5);

            long startTime6 = System.currentTimeMillis();
            // Deletes starting at the absolute path of the external storage root.
            clearUtils.delDir(Environment.getExternalStorageDirectory().getAbsolutePath());
            publishProgress(CLEAR_TYPE_SDCARD, System.currentTimeMillis() - startTime6);

            long startTime7 = System.currentTimeMillis();
            clearUtils.deleteAllCalendars();
            publishProgress(CLEAR_TYPE_CALENDAR, System.currentTimeMillis() - startTime7);
            isSuccess = true;
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }

        // Reached on both the success and the failure path, so receivers always get a final event;
        // its time covers every step that ran.
        publishProgress(CLEAR_TYPE_ALL_DONE, System.currentTimeMillis() - startClearTime);
        return null;
    }



    /**
     * Meaningful once doInBackground has returned; before that it holds false, or whatever
     * setSuccess last stored.
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
