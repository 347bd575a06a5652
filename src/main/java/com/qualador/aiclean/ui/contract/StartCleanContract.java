/*
 * Declares the contract for the screen that starts a clean. The Model yields image path strings
 * wrapped in a BaseResponse, and the View receives the plain list.
 */
package com.qualador.aiclean.ui.contract;

import com.qualador.aiclean.base.BaseModel;
import com.qualador.aiclean.base.BasePresenter;
import com.qualador.aiclean.base.BaseView;
import com.qualador.aiclean.bean.BaseResponse;

import io.reactivex.Observable;

import java.util.List;

public interface StartCleanContract {

    public interface Model extends BaseModel {
        Observable<BaseResponse<List<String>>> doGetThumbnailList();
    }

    public interface View extends BaseView {
        void getThumbnailListSuccess(List<String> picList);
    }

    public interface Presenter extends BasePresenter<View> {
        void loadThumbnailList();
    }
}
