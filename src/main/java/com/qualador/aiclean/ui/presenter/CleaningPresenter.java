/*
 * Runs a full device wipe as one RxJava chain. It first asks CleaningModel for counts of images or
 * videos, SMS, contacts and call history, reporting each to the view, then reports deep clean and
 * restore with a count of 0 after 200 ms timers. It then cleans each type in turn and finally
 * streams deep-clean progress. Model work runs on the io scheduler and every view callback is
 * moved to the Android main thread. attachView must come before startClean, since the chain calls
 * mView directly; stopClean cancels the chain and stops the model.
 */
package com.qualador.aiclean.ui.presenter;

import android.os.Build;
import android.util.Log;

import com.qualador.aiclean.bean.DeepCleanInfo;
import com.qualador.aiclean.hsm.AiCleanUIManager;
import com.qualador.aiclean.ui.contract.CleaningContract;
import com.qualador.aiclean.ui.model.CleaningModel;
import com.qualador.aicleancore.algo.AiCleanManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class CleaningPresenter implements CleaningContract.Presenter {

    // 清理类型定义：照片或视频、短信、联系人、通话记录、深度清理和恢复预装联系人
    public static final int CLEAN_TYPE_IMAGE_OR_VIDEO = 0;
    /**
     * Values 0 to 5 are distinct stage ids passed to the view. SMS is 1 and contacts 2, matching
     * the order the chain runs: images, SMS, contacts, call history, deep clean, restore.
     */
    public static final int CLEAN_TYPE_CONTACT = 2;
    public static final int CLEAN_TYPE_SMS = 1;
    public static final int CLEAN_TYPE_CALL_HISTORY = 3;
    public static final int CLEAN_TYPE_DEEP_CLEAN = 4;
    public static final int CLEAN_TYPE_RESTORE = 5;

    private CleaningModel mCleaningModel;
    private CleaningContract.View mView;
    /**
     * Every doOnSubscribe in the chain overwrites this field as onSubscribe travels down. The
     * terminal Observer's onSubscribe runs last, so the value left is the one that cancels the
     * whole chain.
     */
    private Disposable mCleaningDisposable;
    /**
     * Decided once when the class loads and shared by all instances; startClean hands it to
     * mockContact as 1 when set, else 0.
     */
    private static boolean isSkipMockContact = false;


    static {
        // Upper-casing the brand makes the match ignore case.
        if (Build.BRAND.toUpperCase().contains("VIVO")) {
            isSkipMockContact = true;
        }
    }

    public CleaningPresenter() {
        mCleaningModel = new CleaningModel();
    }

    @Override
    public void startClean() {
        // Each flatMap starts the next step only after the step before emits. A step that
        // completes without emitting ends the sequence there, and one that emits several items
        // runs everything after it once per item. An error anywhere skips the remaining steps and
        // goes to onError. Before each flatMap the chain switches back to io, so the model call is
        // not made on the main thread where the preceding doOnNext ran.
        mCleaningModel.doGetImageCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mCleaningDisposable = disposable)
                .doOnNext(integer -> mView.onCollectionDone(CLEAN_TYPE_IMAGE_OR_VIDEO, integer))
                .observeOn(Schedulers.io())
                .flatMap((Function<Integer, ObservableSource<Integer>>) integer -> mCleaningModel.doGetSmsCount())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mCleaningDisposable = disposable)
                .doOnNext(integer -> mView.onCollectionDone(CLEAN_TYPE_SMS, integer))
                .observeOn(Schedulers.io())
                .flatMap((Function<Integer, ObservableSource<Integer>>) integer -> mCleaningModel.doGetContactCount())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mCleaningDisposable = disposable)
                .doOnNext(integer -> mView.onCollectionDone(CLEAN_TYPE_CONTACT, integer))
                .observeOn(Schedulers.io())
                .flatMap((Function<Integer, ObservableSource<Integer>>) integer -> mCleaningModel.doGetCallHistoryCount())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mCleaningDisposable = disposable)
                .doOnNext(integer -> mView.onCollectionDone(CLEAN_TYPE_CALL_HISTORY, integer))
                .observeOn(Schedulers.io())
                .flatMap((Function<Integer, ObservableSource<Long>>) integer -> Observable.timer(200, TimeUnit.MILLISECONDS))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mCleaningDisposable = disposable)
                .doOnNext(aLong -> mView.onCollectionDone(CLEAN_TYPE_DEEP_CLEAN, 0))
                .observeOn(Schedulers.io())
                .flatMap((Function<Long, ObservableSource<Long>>) aLong -> Observable.timer(200, TimeUnit.MILLISECONDS))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mCleaningDisposable = disposable)
                .doOnNext(aLong -> {
                    // Restore is only reported as collected, with 0, and has no cleaning step of
                    // its own. Image cleaning is announced in the same main-thread callback, so
                    // the view moves straight from collection to cleaning.
                    mView.onCollectionDone(CLEAN_TYPE_RESTORE, 0);
                    mView.onStartClean(CLEAN_TYPE_IMAGE_OR_VIDEO);
                }) // 清理图片或视频
                .observeOn(Schedulers.io())
                .flatMap((Function<Long, ObservableSource<Integer>>) aLong -> mCleaningModel.doCleanImage())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mCleaningDisposable = disposable)
                .doOnNext(integer -> {
                    mView.onCleanDone(CLEAN_TYPE_IMAGE_OR_VIDEO);
                    mView.onStartClean(CLEAN_TYPE_SMS);
                })// 清理短信
                .observeOn(Schedulers.io())
                .flatMap((Function<Integer, ObservableSource<Integer>>) integer -> mCleaningModel.doCleanMessage())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mCleaningDisposable = disposable)
                .doOnNext(integer -> {
                    // The contact stage then makes ten model calls back to back with no view
                    // callback between them. Results are discarded until mockContact; from there
                    // each emitted Integer becomes the argument of the next call: mockGroup, then
                    // removeContacts, then removeContactGroups.
                    mView.onCleanDone(CLEAN_TYPE_SMS);
                    mView.onStartClean(CLEAN_TYPE_CONTACT);
                })     // 清理联系人
                .observeOn(Schedulers.io())
                .flatMap((Function<Integer, ObservableSource<Integer>>) integer -> mCleaningModel.doCleanCalendar())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mCleaningDisposable = disposable)
                .observeOn(Schedulers.io())
                .flatMap((Function<Integer, ObservableSource<Integer>>) integer -> mCleaningModel.removeRawContacts())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mCleaningDisposable = disposable)
                .observeOn(Schedulers.io())
                .flatMap((Function<Integer, ObservableSource<Integer>>) integer -> mCleaningModel.removeContacts(0))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mCleaningDisposable = disposable)
                .observeOn(Schedulers.io())
                .flatMap((Function<Integer, ObservableSource<Integer>>) integer -> mCleaningModel.removeRawContactGroups())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mCleaningDisposable = disposable)
                .observeOn(Schedulers.io())
                .flatMap((Function<Integer, ObservableSource<Integer>>) integer -> mCleaningModel.removeUserProfile())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mCleaningDisposable = disposable)
                .observeOn(Schedulers.io())
                .flatMap((Function<Integer, ObservableSource<Integer>>) integer -> mCleaningModel.removePhoneLookup())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mCleaningDisposable = disposable)
                .observeOn(Schedulers.io())
                .flatMap((Function<Integer, ObservableSource<Integer>>) integer -> mCleaningModel.mockContact(isSkipMockContact ? 1 : 0))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mCleaningDisposable = disposable)
                .observeOn(Schedulers.io())
                .flatMap((Function<Integer, ObservableSource<Integer>>) integer -> mCleaningModel.mockGroup(integer))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mCleaningDisposable = disposable)
                .observeOn(Schedulers.io())
                .flatMap((Function<Integer, ObservableSource<Integer>>) integer -> mCleaningModel.removeContacts(integer))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mCleaningDisposable = disposable)
                .observeOn(Schedulers.io())
                .flatMap((Function<Integer, ObservableSource<Integer>>) integer -> mCleaningModel.removeContactGroups(integer))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mCleaningDisposable = disposable)
                .doOnNext(integer -> {
                    // Each stage reports onCleanDone for the finished type and onStartClean for
                    // the next in one callback.
                    mView.onCleanDone(CLEAN_TYPE_CONTACT);
                    mView.onStartClean(CLEAN_TYPE_CALL_HISTORY);
                }) // 清理通话记录
                .observeOn(Schedulers.io())
                .flatMap((Function<Integer, ObservableSource<Integer>>) integer -> mCleaningModel.doCleanCallHistory())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mCleaningDisposable = disposable)
                .doOnNext(integer -> {
                    // doDeepClean is the last step, and every DeepCleanInfo it emits reaches
                    // onNext below.
                    mView.onCleanDone(CLEAN_TYPE_CALL_HISTORY);
                    mView.onStartClean(CLEAN_TYPE_DEEP_CLEAN);
                }) // 深度清理
                .observeOn(Schedulers.io())
                .flatMap((Function<Integer, ObservableSource<DeepCleanInfo>>) integer -> mCleaningModel.doDeepClean())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeepCleanInfo>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Runs after all the doOnSubscribe hooks above, so this is the Disposable
                        // that stopClean disposes.
                        mCleaningDisposable = disposable;
                    }

                    @Override
                    public void onNext(DeepCleanInfo deepCleanInfo) {
                        Log.i("cleanlog", "deepCleanInfo2 stage=" + deepCleanInfo.stage
                                + " totalSize=" + deepCleanInfo.totalSize
                                + " currentSize=" + deepCleanInfo.currentSize);
                        // Only a DONE_STAGE item finishes the run and notifies AiCleanUIManager;
                        // any other stage is shown as progress.
                        if (deepCleanInfo.stage == AiCleanManager.DONE_STAGE) {
                            mView.onCleanDone(CLEAN_TYPE_DEEP_CLEAN);
                            AiCleanUIManager.getInstance().cleanDone();
                        } else {
                            mView.onCleanProgress(deepCleanInfo);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // An error from any step, collection included, ends up here. The view gets
                        // no callback; AiCleanUIManager is told to stop instead.
                        Log.i("cleanlog", "onError " + throwable.toString());
                        AiCleanUIManager.getInstance().stopClean();
                    }

                    @Override
                    public void onComplete() {
                        // Completion only logs, so a run whose deep clean completes without a
                        // DONE_STAGE item never calls onCleanDone for it.
                        Log.i("cleanlog", "onComplete2 ");
                    }
                });
    }

    @Override
    public void stopClean() {
        // Null if startClean has never been called. The model is told to stop either way.
        if (mCleaningDisposable != null) {
            // Disposing drops the pending step and any later view callbacks from this chain.
            mCleaningDisposable.dispose();
        }
        mCleaningModel.stop();
    }

    @Override
    public void attachView(CleaningContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }
}
