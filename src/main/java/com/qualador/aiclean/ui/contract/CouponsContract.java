/*
 * Declares the coupon lookup contract. The Model fetches product-id maps, by device or by rules,
 * and then fetches coupons for an int product id. The View hears either success with the Coupons
 * or a bare failure.
 */
package com.qualador.aiclean.ui.contract;

import com.qualador.aiclean.base.BaseModel;
import com.qualador.aiclean.base.BasePresenter;
import com.qualador.aiclean.base.BaseView;
import com.qualador.aiclean.bean.BaseResponse;
import com.qualador.aiclean.bean.Coupons;

import io.reactivex.Observable;

import java.util.HashMap;

public interface CouponsContract {
    public interface Model extends BaseModel {
        Observable<BaseResponse<HashMap<String, Integer>>> doGetProductId();

        Observable<BaseResponse<HashMap<String, Integer>>> doMatchResultByRules();

        Observable<BaseResponse<Coupons>> doGetCoupons(int productId);
    }

    public interface View extends BaseView {
        void getCouponsSuccess(Coupons coupons);

        void getCouponsFail();
    }

    public interface Presenter extends BasePresenter<CouponsContract.View> {
        void loadCoupons();
    }
}
