/*
 * Builds the image list shown before a clean. It prefers thumbnail-only and restorable images and
 * falls back to all images. The work runs on whatever thread subscribes, since no scheduler is set
 * here.
 */
package com.qualador.aiclean.ui.model;

import com.qualador.aiclean.MyApplication;
import com.qualador.aiclean.bean.BaseResponse;
import com.qualador.aiclean.ui.contract.StartCleanContract;
import com.qualador.aiclean.util.AiCleanDataUtils;

import io.reactivex.Observable;

import java.util.List;

public class StartCleanModel implements StartCleanContract.Model {

    @Override
    public Observable<BaseResponse<List<String>>> doGetThumbnailList() {
        return Observable.create(emitter -> {
            BaseResponse<List<String>> baseResponse = new BaseResponse<>();
            List<String> imageList = AiCleanDataUtils.getOnlyHaveThumbnailsPictures(MyApplication.getAppContext());
            // Appends into the list returned above, so that list must accept additions.
            imageList.addAll(AiCleanDataUtils.getCanRestoreImage());
            // An empty combined list, e.g. 0 thumbnail-only and 0 restorable images, switches to
            // the full image list.
            baseResponse.data = (imageList.size() == 0 ? AiCleanDataUtils.getImageList(MyApplication.getAppContext()) : imageList);
            emitter.onNext(baseResponse);
            emitter.onComplete();
        });

    }
}
