/*
 * Process-wide singleton that owns one AiCleanHsm, forwards the start, stop, pause, resume and
 * stage queries to it, and passes its callbacks on to registered listeners. The constructor
 * creates the HSM, sets itself as the HSM's listener and starts it, so the state machine is
 * running as soon as the first getInstance returns. Listeners live in a list guarded by sLock.
 * Each dispatch walks a snapshot array, so a listener can add or remove listeners during a
 * callback, and an exception thrown by one listener is printed without stopping delivery to the
 * others.
 */
package com.qualador.aicleancore.algo;

import android.content.Context;

import com.qualador.aicleancore.hsm.AiCleanHsm;

import java.util.ArrayList;

public class AiCleanManager implements AiCleanHsm.IHsmListener {
    /**
     * Stage ids carried by onStageChanged and onStageProgress: 1 is idle, 2 to 7 are the delete
     * stages, 100 is wipe, 200 is done and 300 is error; getStageName names each one.
     */
    public final static int WIPE_DATA_STAGE = 100;
    public final static int DELETE_SMS_STAGE = 2;
    public final static int DELETE_CONTACT_STAGE = 3;
    public final static int DELETE_IMAGE_STAGE = 4;
    public final static int DELETE_VIDEO_STAGE = 5;
    public final static int DELETE_BOOKMARK_STAGE = 6;
    public final static int DELETE_SDCARD_STAGE = 7;
    public final static int DONE_STAGE = 200;
    public final static int ERROR_STAGE = 300;

    public final static int IDLE_STAGE = 1;
    /**
     * Created by the first getInstance call; the Context from that call is kept, and Context
     * arguments in later calls are ignored.
     */
    private static AiCleanManager sMe;
    private final ArrayList<IAiCleanManagerListener> sListeners = new ArrayList<IAiCleanManagerListener>();
    /**
     * The listener list itself serves as the lock, so every access to it is synchronized on that
     * one object.
     */
    private final Object sLock = sListeners;
    private Context context;
    private AiCleanHsm aiCleanHsm;

    private AiCleanManager(Context context) {
        this.context = context;
        aiCleanHsm = new AiCleanHsm("AiCleanManager", context);
        aiCleanHsm.setListener(this);
        aiCleanHsm.start();
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot create two
     * managers, and with them two running HSMs.
     */
    public static synchronized AiCleanManager getInstance(Context context) {
        if (sMe == null) {
            sMe = new AiCleanManager(context);
        }
        return sMe;
    }

    public int getCurrentStage() {
        return aiCleanHsm.getCurrentStage();
    }

    public boolean isPaused() {
        return aiCleanHsm.isPaused();
    }


    public void startCleanWork() {
        aiCleanHsm.startCleanWork();
    }

    public void stopCleanWork() {
        aiCleanHsm.stopCleanWork();
    }

    public void pauseCleanWork() {
        aiCleanHsm.pauseCleanWork();
    }

    public void resumeCleanWork() {
        aiCleanHsm.resumeCleanWork();
    }


    public long getStartWipeTime() {
        return aiCleanHsm.getStartWipeTime();
    }


    @Override
    public void onHsmStageChanged(int oldStage, int newStage) {
        sendStageChangedInd(oldStage, newStage);
    }

    @Override
    public void onHsmError(int stage, int error) {
        // Errors go straight to each listener's onError; the stage argument is not passed on.
        for (IAiCleanManagerListener l : copyListeners()) {
            try {
                l.onError(error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHsmStageProgress(int stage, long progress, long totalProgress) {
        sendStageProgressInd(stage, progress, totalProgress);
    }

    /**
     * The contains check, which uses equals, keeps a listener from being added twice, so it
     * receives each event only once.
     */
    public void addStageChangeListener(IAiCleanManagerListener l) {
        synchronized (sLock) {
            if (!sListeners.contains(l)) {
                sListeners.add(l);
            }
        }
    }

    public void removeStageChangeListener(IAiCleanManagerListener l) {
        synchronized (sLock) {
            sListeners.remove(l);
        }
    }

    /**
     * Copies the list while holding the lock; the callbacks then run outside the lock, so a slow
     * listener does not block add or remove calls.
     */
    private IAiCleanManagerListener[] copyListeners() {
        synchronized (sLock) {
            return sListeners.toArray(new IAiCleanManagerListener[sListeners.size()]);
        }
    }

    private void sendStageChangedInd(int oldStage, int newStage) {
        for (IAiCleanManagerListener l : copyListeners()) {
            try {
                l.onStageChanged(oldStage, newStage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendStageProgressInd(int stage, long progress, long totalProgress) {
        for (IAiCleanManagerListener l : copyListeners()) {
            try {
                l.onStageProgress(stage, progress, totalProgress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Used for readable logging; an unknown id such as 42 comes back as "(42)".
     */
    public static String getStageName(int stageId) {
        String stageName;
        switch (stageId) {
            case AiCleanManager.IDLE_STAGE:
                stageName = "Idle Stage";
                break;

            case AiCleanManager.WIPE_DATA_STAGE:
                stageName = "Wipe Data Stage";
                break;

            case AiCleanManager.DELETE_IMAGE_STAGE:
                stageName = "Delete Image Stage";
                break;
            case AiCleanManager.DELETE_SDCARD_STAGE:
                stageName = "Delete Sdcard Stage";
                break;
            case AiCleanManager.DELETE_BOOKMARK_STAGE:
                stageName = "Delete Bookmark Stage";
                break;
            case AiCleanManager.DELETE_VIDEO_STAGE:
                stageName = "Delete Video Stage";
                break;
            case AiCleanManager.DELETE_SMS_STAGE:
                stageName = "Delete Sms Stage";
                break;
            case AiCleanManager.DELETE_CONTACT_STAGE:
                stageName = "Delete Contact Stage";
                break;

            case AiCleanManager.DONE_STAGE:
                stageName = "Done Stage";
                break;

            case AiCleanManager.ERROR_STAGE:
                stageName = "Error Stage";
                break;

            default:
                stageName = "(" + stageId + ")";
                break;
        }
        return stageName;
    }

    public interface IAiCleanManagerListener {
        void onStageChanged(int oldStage, int newStage);

        void onError(int error);

        void onStageProgress(int stage, long progress, long totalProgress);
    }
}
