/*
 * Declares the statistics contract. The Model fetches one StatisticsInfo wrapped in a
 * BaseResponse, and the single View callback takes the StatisticsInfo itself.
 */
package com.qualador.aiclean.ui.contract;

import com.qualador.aiclean.base.BaseModel;
import com.qualador.aiclean.base.BasePresenter;
import com.qualador.aiclean.base.BaseView;
import com.qualador.aiclean.bean.BaseResponse;
import com.qualador.aiclean.bean.StatisticsInfo;

import io.reactivex.Observable;

public interface StatisticsContract {

    public interface Model extends BaseModel {
        Observable<BaseResponse<StatisticsInfo>> doGetStatisticsInfo();
    }

    public interface View extends BaseView {
        void getStatisticsSuccess(StatisticsInfo statisticsInfo);
    }

    public interface Presenter extends BasePresenter<StatisticsContract.View> {
        void loadStatisticsInfo();
    }
}
