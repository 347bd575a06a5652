/*
 * RxJava observer base that turns every outcome into either onSuccess or onFail with an
 * ApiException, so subclasses implement only those two methods. Subscription and completion are
 * ignored.
 */
package com.qualador.aiclean.base;

import com.qualador.aiclean.bean.BaseResponse;
import com.qualador.aiclean.exception.ApiException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * A response whose code says success goes to onSuccess; an error code or an exception goes to
 * onFail.
 */
public abstract class CommonObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        // Only BaseResponse values are checked; values of any other type go straight to onSuccess.
        if (t instanceof BaseResponse && ((BaseResponse<?>) t).code != BaseResponse.CODE_SUCCESS) {
            BaseResponse<?> response = (BaseResponse<?>) t;
            onFail(new ApiException(response.code, response.msg));
        } else {
            onSuccess(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Non-ApiException errors are wrapped with CODE_REQUEST_FAILED. String.valueOf turns a
        // null message into the text "null".
        onFail(e instanceof ApiException ? (ApiException) e : new ApiException(ApiException.CODE_REQUEST_FAILED, String.valueOf(e.getMessage())));
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onSuccess(T t);

    protected abstract void onFail(ApiException e);
}
