/*
 * Produces a coupon response locally, without any request. On subscribe it fills one Coupons with
 * fixed device price, type, link and price strings, emits it inside a BaseResponse and completes.
 */
package com.qualador.aiclean.ui.model;

import com.qualador.aiclean.bean.BaseResponse;
import com.qualador.aiclean.bean.Coupons;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class CouponsSubscriber implements ObservableOnSubscribe<BaseResponse<Coupons>> {
    final CouponsModel model;

    CouponsSubscriber(CouponsModel model) {
        this.model = model;
    }

    @Override
    public void subscribe(ObservableEmitter<BaseResponse<Coupons>> emitter) throws Exception {
        // Only data is assigned on this response; its other fields keep whatever BaseResponse
        // defaults to.
        BaseResponse<Coupons> baseResponse = new BaseResponse<>();
        Coupons coupons = new Coupons();
        coupons.setDevicePrice("1800");
        coupons.setDeviceType("红米note3");
        coupons.setLink("https://www.baidu.com");
        coupons.setPrice("20");

        baseResponse.data = coupons;
        emitter.onNext(baseResponse);
        emitter.onComplete();
    }
}
