/*
 * Fetches statistics through the default Retrofit API in one request, subscribed on the io
 * scheduler, with the result delivered on the Android main thread for the View.
 */
package com.qualador.aiclean.ui.model;

import com.qualador.aiclean.api.RetrofitUtils;
import com.qualador.aiclean.bean.BaseResponse;
import com.qualador.aiclean.bean.StatisticsInfo;
import com.qualador.aiclean.ui.contract.StatisticsContract;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class StatisticsModel implements StatisticsContract.Model{

    @Override
    public Observable<BaseResponse<StatisticsInfo>> doGetStatisticsInfo() {
        return RetrofitUtils.getDefaultApi().getStatistics()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
