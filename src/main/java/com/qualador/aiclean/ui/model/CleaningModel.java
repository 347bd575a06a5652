/*
 * Backs the cleaning screen with device data. Count queries wait 200 ms and then read counts
 * through AiCleanDataUtils. Each wipe wraps a ClearUtils call in an Observable that emits 0 or the
 * given step. doDeepClean bridges AiCleanManager's listener callbacks into a stream of
 * DeepCleanInfo. Both helpers are set up from the application context when the model is built, and
 * stop lets callers halt the manager's work outside the contract.
 */
package com.qualador.aiclean.ui.model;

import com.qualador.aiclean.MyApplication;
import com.qualador.aiclean.bean.DeepCleanInfo;
import com.qualador.aiclean.ui.contract.CleaningContract;
import com.qualador.aiclean.util.AiCleanDataUtils;
import com.qualador.aicleancore.algo.AiCleanManager;
import com.qualador.aicleancore.algo.ClearUtils;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class CleaningModel implements CleaningContract.Model {
    /**
     * Built at field initialisation from the application context; every wipe and contact step
     * below goes through this one instance.
     */
    private ClearUtils mClearUtils = new ClearUtils(MyApplication.getAppContext());
    /**
     * Read by doDeepClean and stop, and obtained through getInstance with the application context
     * in the constructor.
     */
    AiCleanManager mAiCleanManager;
    public CleaningModel() {
        mAiCleanManager = AiCleanManager.getInstance(MyApplication.getAppContext());
    }

    @Override
    public Observable<Integer> doGetImageCount() {
        // timer emits once after 200 ms, by default on RxJava's computation scheduler, so the sum
        // below runs off the main thread and the stream then completes. The total adds images,
        // videos, thumbnail-only pictures and restorable images, e.g. 10 + 2 + 3 + 1 = 16.
        return Observable.timer(200L, TimeUnit.MILLISECONDS)
                .map(aLong -> AiCleanDataUtils.getImageCount(MyApplication.getAppContext()) + AiCleanDataUtils.getVideoCount(MyApplication.getAppContext())
                        + AiCleanDataUtils.getOnlyHaveThumbnailsPictures(MyApplication.getAppContext()).size()
                        + AiCleanDataUtils.getCanRestoreImage().size());
    }

    @Override
    public Observable<Integer> doGetSmsCount() {
        // Uses the same 200 ms delay and single value as the image count, here the SMS count
        // alone.
        return Observable.timer(200L, TimeUnit.MILLISECONDS)
                .map(aLong -> AiCleanDataUtils.getSmsCount(MyApplication.getAppContext()));
    }

    @Override
    public Observable<Integer> doGetContactCount() {
        // Delays and emits once like the other counts, yielding the contact count.
        return Observable.timer(200L, TimeUnit.MILLISECONDS)
                .map(aLong -> AiCleanDataUtils.getContactCount(MyApplication.getAppContext()));
    }
    /**
     *
     * 获取通话记录数量
     */
    public Observable<Integer> doGetCallHistoryCount() {
        return Observable.timer(200L, TimeUnit.MILLISECONDS)
                .map(aLong -> AiCleanDataUtils.getCallHistoryCount(MyApplication.getAppContext()));
    }
    /**
     * 清除图片
     */
    @Override
    public Observable<Integer> doCleanImage() {
        // Runs the four deletions on the subscribing thread in this order, then emits 0. An
        // exception from any of them reaches the subscriber as onError and skips the steps after
        // it.
        return Observable.create(observer -> {
            mClearUtils.deleteAllImg();
            mClearUtils.deleteAllVideos();
            //移除可以恢复的图片中的删除图片
            AiCleanDataUtils.deleteRestoreImage();
            AiCleanDataUtils.deleteThumbnailsImage(MyApplication.getAppContext());
            observer.onNext(0);
        });
    }

    /**
     * 清除短信
     */
    @Override
    public Observable<Integer> doCleanMessage() {
        // Emits 0 only after deleteAllSms returns, so the value marks that the deletion finished.
        return Observable.create(observer -> {
            mClearUtils.deleteAllSms();
            observer.onNext(0);
        });
    }

    /**
     * 清除日历
     */
    @Override
    public Observable<Integer> doCleanCalendar() {
        return Observable.create(observer -> {
            mClearUtils.deleteAllCalendars();
            observer.onNext(0);
        });
    }
    @Override
    public Observable<Integer> removeRawContacts() {
        return Observable.create(observer -> {
            mClearUtils.removeRawContacts();
            observer.onNext(0);
        });
    }
    @Override
    public Observable<Integer> removeContacts(int step) {
        return Observable.create(observer -> {
            // Only step 0 removes contacts; any other step is echoed without work, e.g. step 1
            // emits 1 and deletes nothing.
            if (step == 0) {
                mClearUtils.removeContacts();
            }
            observer.onNext(step);
        });
    }

    @Override
    public Observable<Integer> removeRawContactGroups() {
        return Observable.create(observer -> {
            mClearUtils.removeRawContactGroups();
            observer.onNext(0);
        });
    }

    @Override
    public Observable<Integer> removeUserProfile() {
        return Observable.create(observer -> {
            mClearUtils.removeUserProfile();
            observer.onNext(0);
        });
    }

    @Override
    public Observable<Integer> removePhoneLookup() {
        return Observable.create(observer -> {
            mClearUtils.removePhoneLookup();
            observer.onNext(0);
        });
    }

    /**
     * mock联系人
     */
    @Override
    public Observable<Integer> mockContact(int step) {
        return Observable.create(observer -> {
            // Same step rule: the mock runs only at step 0, and the step is emitted either way.
            if (step == 0) {
                mClearUtils.mockContact();
            }
            observer.onNext(step);
        });
    }

    /**
     * mock联系人分组
     */
    @Override
    public Observable<Integer> mockGroup(int step) {
        return Observable.create(observer -> {
            // Groups are mocked only when step is 0.
            if (step == 0) {
                mClearUtils.mockGroup();
            }
            observer.onNext(step);
        });
    }

    /**
     * remove联系人分组
     */
    @Override
    public Observable<Integer> removeContactGroups(int step) {
        return Observable.create(observer -> {
            // Groups are removed only when step is 0.
            if (step == 0) {
                mClearUtils.removeContactGroups();
            }
            observer.onNext(step);
        });
    }
    /**
     *
     * 清除通話记录
     */
    public Observable<Integer> doCleanCallHistory() {
        return Observable.create(observer -> {
            mClearUtils.deleteAllCallLog();
            observer.onNext(0);
        });
    }




    /**
     * Completes after stage 200 and fails on the manager's error. The listener is removed when the
     * subscription ends, by either of them or by dispose.
     */
    @Override
    public Observable<DeepCleanInfo> doDeepClean() {
        return Observable.create(emitter -> {
            // The listener turns manager callbacks into stream signals. It is created per
            // subscription, so two subscribers register two listeners.
            AiCleanManager.IAiCleanManagerListener listener = new AiCleanManager.IAiCleanManagerListener() {
                @Override
                public void onStageChanged(int oldStage, int stage) {
                    // Stage changes other than DONE_STAGE emit nothing; the progress callbacks
                    // carry the stage instead.
                    if (stage == AiCleanManager.DONE_STAGE) {
                        // This final item sets only stage, so the sizes and start wipe time keep
                        // their field defaults.
                        DeepCleanInfo deepCleanInfo = new DeepCleanInfo();
                        deepCleanInfo.stage = stage;
                        emitter.onNext(deepCleanInfo);
                        // Completing here triggers the cancellable below, which detaches this
                        // listener.
                        emitter.onComplete();
                    }
                }

                @Override
                public void onStageProgress(int stage, long currentValue, long totalValue) {
                    // A fresh object per callback leaves earlier emitted items unchanged while
                    // later progress arrives.
                    DeepCleanInfo deepCleanInfo = new DeepCleanInfo();
                    // The start wipe time is read from the manager at each progress call rather
                    // than stored once.
                    deepCleanInfo.startWipeTime = mAiCleanManager.getStartWipeTime();
                    deepCleanInfo.stage = stage;
                    deepCleanInfo.currentSize = currentValue;
                    deepCleanInfo.totalSize = totalValue;
                    emitter.onNext(deepCleanInfo);
                }

                @Override
                public void onError(int ret) {
                    // When the stream has already ended or been disposed, tryOnError drops the
                    // error instead of sending it to RxJava's global handler.
                    emitter.tryOnError(new Exception("Deep clean failed, error " + ret));
                }
            };
            mAiCleanManager.addStageChangeListener(listener);
            emitter.setCancellable(() -> mAiCleanManager.removeStageChangeListener(listener));
            // Started only once the listener is attached, so a wipe that ends at once is heard.
            mAiCleanManager.startCleanWork();
        });
    }

    /**
     * This method is not on the contract, so callers need the concrete CleaningModel. It only asks
     * the manager to stop, and leaves the ending of any doDeepClean subscription to that stream's
     * own signals or to dispose.
     */
    public void stop(){
        mAiCleanManager.stopCleanWork();
    }
}
