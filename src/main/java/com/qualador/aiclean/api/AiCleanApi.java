/*
 * Retrofit service interface. Each GET call returns an RxJava Observable of BaseResponse, whose
 * code field CommonObserver checks before handing data on. Instances come from
 * RetrofitUtils.getDefaultApi.
 */
package com.qualador.aiclean.api;

import com.qualador.aiclean.bean.Advertising;
import com.qualador.aiclean.bean.BaseResponse;
import com.qualador.aiclean.bean.Coupons;
import com.qualador.aiclean.bean.StatisticsInfo;
import com.qualador.aiclean.bean.UpdateInfo;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.HashMap;
import java.util.List;

public interface AiCleanApi {
    @GET("banner/list")
    Observable<BaseResponse<List<Advertising>>> getBanner(@Query("key") String key);

    @GET("app/checkUpdate")
    Observable<BaseResponse<UpdateInfo>> checkUpdate(@Query("appName") String appName, @Query("version") String version);

    /**
     * Answers with a map of string keys to integer values, not a typed bean.
     */
    @GET("product/id")
    Observable<BaseResponse<HashMap<String, Integer>>> getProductId(@Query("brand") String brand, @Query("model") String model);

    /**
     * memory is sent as text and space as an int query parameter. The answer has the same map
     * shape as getProductId.
     */
    @GET("product/match")
    Observable<BaseResponse<HashMap<String, Integer>>> matchResultByRules(@Query("brand") String brand, @Query("model") String model,
            @Query("memory") String memory, @Query("space") int space);

    @GET("coupons")
    Observable<BaseResponse<Coupons>> getCoupons(@Query("productId") int productId);

    @GET("statistics")
    Observable<BaseResponse<StatisticsInfo>> getStatistics();
}
