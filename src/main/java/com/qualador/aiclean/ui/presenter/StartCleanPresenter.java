/*
 * Loads a list of thumbnail strings from StartCleanModel on the io scheduler and delivers it to
 * the view on the Android main thread. The Disposable kept in onSubscribe lets detachView cancel a
 * pending load. Failures are ignored, so the view hears nothing when the load fails.
 */
package com.qualador.aiclean.ui.presenter;

import com.qualador.aiclean.base.CommonObserver;
import com.qualador.aiclean.bean.BaseResponse;
import com.qualador.aiclean.exception.ApiException;
import com.qualador.aiclean.ui.contract.StartCleanContract;
import com.qualador.aiclean.ui.model.StartCleanModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class StartCleanPresenter implements StartCleanContract.Presenter {

    private StartCleanContract.View mView;
    private StartCleanModel mStartCleanModel;
    private Disposable mDisposable;

    public StartCleanPresenter() {
        mStartCleanModel = new StartCleanModel();
    }

    @Override
    public void loadThumbnailList() {
        mStartCleanModel.doGetThumbnailList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonObserver<BaseResponse<List<String>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Overwritten on each call, so detachView cancels only the newest load.
                        mDisposable = d;
                    }

                    @Override
                    protected void onSuccess(BaseResponse<List<String>> listBaseResponse) {
                        mView.getThumbnailListSuccess(listBaseResponse.data);
                    }

                    @Override
                    protected void onFail(ApiException e) {

                    }
                });
    }

    @Override
    public void attachView(StartCleanContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
        // The null check covers a detach before any load was started.
        if (mDisposable != null) mDisposable.dispose();
    }
}
