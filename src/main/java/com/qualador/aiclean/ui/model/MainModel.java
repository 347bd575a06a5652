/*
 * Loads the main screen's banner list and update check from the default Retrofit API, subscribing
 * on the io scheduler and delivering results on the Android main thread.
 */
package com.qualador.aiclean.ui.model;

import com.qualador.aiclean.api.RetrofitUtils;
import com.qualador.aiclean.bean.Advertising;
import com.qualador.aiclean.bean.BaseResponse;
import com.qualador.aiclean.bean.UpdateInfo;
import com.qualador.aiclean.ui.contract.MainContract;
import com.qualador.aiclean.util.AppUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MainModel implements MainContract.Model {

    @Override
    public Observable<BaseResponse<List<Advertising>>> doGetAdvertisingList() {
        // Requests banners under a fixed app key string.
        return RetrofitUtils.getDefaultApi().getBanner("CreativeEraserApp")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<BaseResponse<UpdateInfo>> doCheckUpdate() {
        // Sends a fixed app identifier together with the current version from AppUtils, which is
        // read when this method is called.
        return RetrofitUtils.getDefaultApi().checkUpdate("eraser", AppUtils.getVersion())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
