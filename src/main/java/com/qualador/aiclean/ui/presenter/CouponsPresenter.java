package com.qualador.aiclean.ui.presenter;

import com.qualador.aiclean.base.CommonObserver;
import com.qualador.aiclean.bean.BaseResponse;
import com.qualador.aiclean.bean.Coupons;
import com.qualador.aiclean.exception.ApiException;
import com.qualador.aiclean.ui.contract.CouponsContract;
import com.qualador.aiclean.ui.model.CouponsModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.HashMap;

/**
 * Loads coupons in two requests: rule matching first, then coupons for the matched productId.
 */
public class CouponsPresenter implements CouponsContract.Presenter {

    private CouponsContract.View mView;
    private CouponsModel mCouponsModel;
    private Disposable mDisposable;

    public CouponsPresenter() {
        mCouponsModel = new CouponsModel();
    }

    @Override
    public void loadCoupons() {
        // This handler sees only errors from the rule-matching request. Errors from the coupon
        // request skip it and go straight to the observer.
        mCouponsModel.doMatchResultByRules().doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mView.getCouponsFail();
            }
        }).flatMap((Function<BaseResponse<HashMap<String, Integer>>, ObservableSource<BaseResponse<Coupons>>>) hashMapBaseResponse -> {
            // Null data is turned into an error below, so the observer's failure path runs instead
            // of a coupon request.
            if (hashMapBaseResponse.data != null) {
                // At runtime data must be a HashMap or this assignment throws. A missing productId key
                // throws when the value is unboxed. Either way the error goes to the subscriber.
                HashMap<String, Integer> resultMap = hashMapBaseResponse.data;
                int productId = resultMap.get("productId");
                return mCouponsModel.doGetCoupons(productId);
            } else {
                return Observable.create(new ObservableOnSubscribe<BaseResponse<Coupons>>() {
                    @Override
                    public void subscribe(ObservableEmitter<BaseResponse<Coupons>> emitter) throws Exception {
                        emitter.onError(new ApiException(1234,"product not found"));
                    }
                });
            }
        }).subscribe(new CommonObserver<BaseResponse<Coupons>>() {
            // A new load cancels the one before it, so only the latest can reach the view.
            @Override
            public void onSubscribe(Disposable d) {
                if (mDisposable != null) mDisposable.dispose();
                mDisposable = d;
            }

            @Override
            protected void onFail(ApiException e) {
                mView.getCouponsFail();
            }

            @Override
            protected void onSuccess(BaseResponse<Coupons> couponsBaseResponse) {
                mView.getCouponsSuccess(couponsBaseResponse.data);
            }
        });
    }

    @Override
    public void attachView(CouponsContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
        // Only the latest loadCoupons subscription is held; each earlier one was cancelled when
        // the next began.
        if (mDisposable != null) mDisposable.dispose();
    }
}
