/*
 * Fetches the advertising list and an update check from MainModel and hands each result's data to
 * the view. Failures of either are dropped without telling the view. Each request keeps its
 * Disposable in its own field, so detachView can cancel both.
 */
package com.qualador.aiclean.ui.presenter;

import com.qualador.aiclean.base.CommonObserver;
import com.qualador.aiclean.bean.Advertising;
import com.qualador.aiclean.bean.BaseResponse;
import com.qualador.aiclean.bean.UpdateInfo;
import com.qualador.aiclean.exception.ApiException;
import com.qualador.aiclean.ui.contract.MainContract;
import com.qualador.aiclean.ui.model.MainModel;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class MainPresenter implements MainContract.Presenter {

    MainContract.View mView;
    MainModel mModel;
    /**
     * Only the latest advertising subscription is held; a second loadAdvertisingList overwrites
     * it, and detachView cancels only that one.
     */
    Disposable mDisposable;
    Disposable mUpdateDisposable;

    public MainPresenter() {
        mModel = new MainModel();
    }

    @Override
    public void attachView(MainContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
        // mDisposable holds the advertising subscription, mUpdateDisposable the update check's.
        if (mDisposable != null) mDisposable.dispose();
        if (mUpdateDisposable != null) mUpdateDisposable.dispose();
    }

    @Override
    public void loadAdvertisingList() {
        mModel.doGetAdvertisingList().subscribe(new CommonObserver<BaseResponse<List<Advertising>>>() {

            @Override
            public void onSubscribe(Disposable d) {
                // The advertising observer passes onSubscribe on to CommonObserver before keeping
                // d. The update observer in checkUpdate keeps d without that call.
                super.onSubscribe(d);
                mDisposable = d;
            }

            @Override
            protected void onSuccess(BaseResponse<List<Advertising>> listBaseResponse) {
                // The view must still be attached when this arrives; the data field is handed on
                // as it is.
                mView.getAdvertisingListSuccess(listBaseResponse.data);
            }

            @Override
            protected void onFail(ApiException e) {

            }
        });
    }

    @Override
    public void checkUpdate() {
        mModel.doCheckUpdate().subscribe(new CommonObserver<BaseResponse<UpdateInfo>>() {
            @Override
            protected void onSuccess(BaseResponse<UpdateInfo> updateInfoBaseResponse) {
                mView.getCheckUpdate(updateInfoBaseResponse.data);
            }

            @Override
            protected void onFail(ApiException e) {

            }

            // Kept, so detachView cancels this request too.
            @Override
            public void onSubscribe(Disposable d) {
                mUpdateDisposable = d;
            }
        });
    }
}
