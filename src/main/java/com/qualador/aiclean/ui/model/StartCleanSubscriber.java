/*
 * On subscribe, wraps only the thumbnail-only pictures in a BaseResponse, emits it once and
 * completes. Unlike StartCleanModel, it adds no restorable images and has no fallback when the
 * list is empty.
 */
package com.qualador.aiclean.ui.model;

import com.qualador.aiclean.MyApplication;
import com.qualador.aiclean.bean.BaseResponse;
import com.qualador.aiclean.util.AiCleanDataUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

class StartCleanSubscriber implements ObservableOnSubscribe< BaseResponse<List<String>> > {
    final StartCleanModel model;

    StartCleanSubscriber(StartCleanModel model) {
        this.model = model;
    }

    @Override
    public void subscribe(ObservableEmitter<BaseResponse<List<String>>> emitter) throws Exception {
        BaseResponse<List<String>> baseResponse = new  BaseResponse<>();
        baseResponse.data = AiCleanDataUtils.getOnlyHaveThumbnailsPictures(MyApplication.getAppContext());
        emitter.onNext(baseResponse);
        emitter.onComplete();
    }
}
