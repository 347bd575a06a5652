/*
 * Fetches coupon data over the default Retrofit API. Each call is subscribed on the io scheduler
 * and delivers on the Android main thread, so View callbacks fed from these streams can touch the
 * UI directly.
 */
package com.qualador.aiclean.ui.model;

import android.os.Build;

import com.qualador.aiclean.MyApplication;
import com.qualador.aiclean.api.RetrofitUtils;
import com.qualador.aiclean.bean.BaseResponse;
import com.qualador.aiclean.bean.Coupons;
import com.qualador.aiclean.ui.contract.CouponsContract;
import com.qualador.aiclean.util.AppUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class CouponsModel implements CouponsContract.Model {
    @Override
    public Observable<BaseResponse<HashMap<String, Integer>>> doGetProductId() {
        // Identifies the device only by its Build brand and model.
        return RetrofitUtils.getDefaultApi().getProductId(Build.BRAND, Build.MODEL)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    @Override
    public Observable<BaseResponse<HashMap<String, Integer>>> doMatchResultByRules() {
        // Adds total memory and total storage to the brand and model. AppUtils reads both on the
        // calling thread when the request is built, not on the io scheduler.
        return RetrofitUtils.getDefaultApi().matchResultByRules(Build.BRAND, Build.MODEL, AppUtils.getSystemTotalMemorySize(MyApplication.getAppContext()), AppUtils.getIntegerTotalSpace(MyApplication.getAppContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    @Override
    public Observable<BaseResponse<Coupons>> doGetCoupons(int productId) {
        // The product id is passed through unchanged as the request argument.
        return RetrofitUtils.getDefaultApi().getCoupons(productId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }
}
