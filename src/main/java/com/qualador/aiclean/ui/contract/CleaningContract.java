/*
 * Declares the cleaning screen's contract. The Model turns each count query, each per-category
 * wipe, each contact step and the deep clean into an Observable. The View receives start,
 * progress, done and count callbacks keyed by an int type. The Presenter only starts and stops the
 * run.
 */
package com.qualador.aiclean.ui.contract;

import com.qualador.aiclean.base.BaseModel;
import com.qualador.aiclean.base.BasePresenter;
import com.qualador.aiclean.base.BaseView;
import com.qualador.aiclean.bean.DeepCleanInfo;

import io.reactivex.Observable;

public interface CleaningContract {

    interface Model extends BaseModel {
        Observable<Integer> doGetImageCount();
        Observable<Integer> doGetSmsCount();
        Observable<Integer> doGetContactCount();
        Observable<Integer> doGetCallHistoryCount();
        /**
         * 清除图片
         */
        Observable<Integer> doCleanImage();

        Observable<Integer> doCleanMessage();
        Observable<Integer> removeRawContacts();
        /**
         * The step value comes back as the emitted item. In CleaningModel only step 0 does the
         * work, so a caller can tell passes apart by the value it receives.
         */
        Observable<Integer> mockContact(int step);
        Observable<Integer> mockGroup(int step);
        Observable<Integer> removeContactGroups(int step);
        Observable<Integer> removeContacts(int step);
        Observable<Integer> removeRawContactGroups();
        Observable<Integer> removeUserProfile();
        Observable<Integer> removePhoneLookup();
        Observable<Integer> doCleanCallHistory();

        Observable<DeepCleanInfo> doDeepClean();
        Observable<Integer> doCleanCalendar();
    }

    interface View extends BaseView {
        void onStartClean(int type);
        void onCleanProgress(DeepCleanInfo deepCleanInfo);
        void onCleanDone(int type);
        void onCollectionDone(int type, int count);
    }

    interface Presenter extends BasePresenter<View> {
        void startClean();
        void stopClean();
    }

}
