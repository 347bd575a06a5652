/*
 * Declares the main screen contract. The Model fetches the advertising list and an update check,
 * each wrapped in a BaseResponse. The View's two callbacks take the plain list and the UpdateInfo
 * rather than the wrapper.
 */
package com.qualador.aiclean.ui.contract;

import com.qualador.aiclean.base.BaseModel;
import com.qualador.aiclean.base.BasePresenter;
import com.qualador.aiclean.base.BaseView;
import com.qualador.aiclean.bean.Advertising;
import com.qualador.aiclean.bean.BaseResponse;
import com.qualador.aiclean.bean.UpdateInfo;

import io.reactivex.Observable;

import java.util.List;

public interface  MainContract {
    interface Model extends BaseModel {
        Observable<BaseResponse<List<Advertising>>> doGetAdvertisingList();
        Observable<BaseResponse<UpdateInfo>> doCheckUpdate();
    }

    interface View extends BaseView {
        void getAdvertisingListSuccess(List<Advertising> advertisingList);
        void getCheckUpdate(UpdateInfo updateInfo);
    }

    interface Presenter extends BasePresenter<MainContract.View> {
        void loadAdvertisingList();
        void checkUpdate();
    }
}
