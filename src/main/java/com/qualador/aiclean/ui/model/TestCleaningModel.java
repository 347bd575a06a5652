/*
 * Implements the cleaning contract with fixed timing and values. Count queries emit 100 at once
 * and complete. The image, message, contact and call-history cleans hold the subscribing thread
 * for five seconds before emitting 100. doDeepClean waits five seconds and reports a single
 * DONE_STAGE item. Nothing here reads or deletes device data, and AiCleanManager is used only for
 * its stage constant.
 */
package com.qualador.aiclean.ui.model;

import com.qualador.aiclean.bean.DeepCleanInfo;
import com.qualador.aiclean.ui.contract.CleaningContract;
import com.qualador.aicleancore.algo.AiCleanManager;

import io.reactivex.Observable;

public class TestCleaningModel implements CleaningContract.Model {

    @Override
    public Observable<Integer> doGetImageCount() {
        // Emits 100 synchronously during subscribe and completes, without CleaningModel's 200 ms
        // timer.
        return Observable.create(emitter -> {
            emitter.onNext(100);
            emitter.onComplete();
        });
    }

    @Override
    public Observable<Integer> doGetSmsCount() {
        return Observable.create(emitter -> {
            emitter.onNext(100);
            emitter.onComplete();
        });
    }

    @Override
    public Observable<Integer> doGetContactCount() {
        return Observable.create(emitter -> {
            emitter.onNext(100);
            emitter.onComplete();
        });
    }

    @Override
    public Observable<Integer> doGetCallHistoryCount() {
        return Observable.create(emitter -> {
            emitter.onNext(100);
            emitter.onComplete();
        });
    }

    @Override
    public Observable<Integer> doCleanImage() {
        return Observable.create(emitter -> {
            // Thread.sleep holds whichever thread subscribes for 5000 ms before the single 100 is
            // emitted.
            Thread.sleep(5000);
            emitter.onNext(100);
            emitter.onComplete();
        });
    }

    @Override
    public Observable<Integer> doCleanMessage() {
        return Observable.create(emitter -> {
            Thread.sleep(5000);
            emitter.onNext(100);
            emitter.onComplete();
        });
    }

    /**
     * The contract has no doCleanContact; this extra method follows the same five-second pattern
     * as the other cleans.
     */
    public Observable<Integer> doCleanContact() {
        return Observable.create(emitter -> {
            Thread.sleep(5000);
            emitter.onNext(100);
            emitter.onComplete();
        });
    }

    @Override
    public Observable<Integer> doCleanCallHistory() {
        return Observable.create(emitter -> {
            Thread.sleep(5000);
            emitter.onNext(100);
            emitter.onComplete();
        });
    }

    @Override
    public Observable<DeepCleanInfo> doDeepClean() {
        return Observable.create(emitter -> {
            // A consumer gets one item with stage DONE_STAGE and default sizes. It sees no
            // progress items, only the finish.
            Thread.sleep(5000);
            DeepCleanInfo deepCleanInfo= new DeepCleanInfo();
            deepCleanInfo.stage = AiCleanManager.DONE_STAGE;
            emitter.onNext(deepCleanInfo);
            emitter.onComplete();
        });
    }

    @Override
    public Observable<Integer> doCleanCalendar() {
        return null;
    }

    @Override
    public Observable<Integer> removeRawContacts() {
        return null;
    }

    @Override
    public Observable<Integer> removeContacts(int step) {
        return null;
    }

    @Override
    public Observable<Integer> removeRawContactGroups() {
        return null;
    }

    @Override
    public Observable<Integer> removeUserProfile() {
        return null;
    }

    @Override
    public Observable<Integer> removePhoneLookup() {
        return null;
    }

    @Override
    public Observable<Integer> mockContact(int step) {
        return null;
    }

    @Override
    public Observable<Integer> mockGroup(int step) {
        return null;
    }

    @Override
    public Observable<Integer> removeContactGroups(int step) {
        return null;
    }

    /**
     * Empty: nothing here can be stopped once a delay has begun.
     */
    public void stop() {

    }
}
