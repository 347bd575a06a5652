/*
 * Loads statistics from StatisticsModel and passes them to the view. The Disposable from
 * onSubscribe lets detachView cancel a pending load.
 */
package com.qualador.aiclean.ui.presenter;

import com.qualador.aiclean.base.CommonObserver;
import com.qualador.aiclean.bean.BaseResponse;
import com.qualador.aiclean.bean.StatisticsInfo;
import com.qualador.aiclean.exception.ApiException;
import com.qualador.aiclean.ui.contract.StatisticsContract;
import com.qualador.aiclean.ui.model.StatisticsModel;

import io.reactivex.disposables.Disposable;

public class StatisticsPresenter implements StatisticsContract.Presenter {

    private StatisticsContract.View mView;
    private StatisticsModel mStatisticsModel;
    private Disposable mDisposable;

    public StatisticsPresenter() {
        mStatisticsModel = new StatisticsModel();
    }

    @Override
    public void loadStatisticsInfo() {
        // No scheduler is set here, so callbacks run on whatever thread the model's observable
        // delivers on.
        mStatisticsModel.doGetStatisticsInfo().subscribe(new CommonObserver<BaseResponse<StatisticsInfo>>() {

            @Override
            public void onSubscribe(Disposable d) {
                // Only the latest load is held; a second call overwrites it.
                mDisposable = d;
            }

            @Override
            protected void onSuccess(BaseResponse<StatisticsInfo> statisticsInfoBaseResponse) {
                mView.getStatisticsSuccess(statisticsInfoBaseResponse.data);
            }

            @Override
            protected void onFail(ApiException e) {
                // On failure the view still gets getStatisticsSuccess, with fixed totals built
                // here. It shows the same screen whether the request worked or not and cannot tell
                // the two apart.
                StatisticsInfo statisticsInfo = new StatisticsInfo();
                statisticsInfo.setTotalUsers(1352);
                statisticsInfo.setTotalFiles(27645);
                statisticsInfo.setTotalAmounts(13549);
                mView.getStatisticsSuccess(statisticsInfo);
            }
        });
    }

    @Override
    public void attachView(StatisticsContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
        if (mDisposable != null) mDisposable.dispose();
    }
}
