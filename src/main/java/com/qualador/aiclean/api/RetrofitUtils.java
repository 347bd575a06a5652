/*
 * Builds a single AiCleanApi proxy lazily, with RxJava2 call adaptation and Gson conversion, on
 * first request.
 */
package com.qualador.aiclean.api;

import com.qualador.aiclean.MyApplication;
import com.qualador.aiclean.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {
    private static AiCleanApi sDefaultApi;

    /**
     * The server's address is the string resource api_base_url.
     */
    public static synchronized AiCleanApi getDefaultApi() {
        // Built once and then reused. synchronized makes racing first calls create only one proxy,
        // and MyApplication must already have run onCreate.
        if (sDefaultApi == null) {
            sDefaultApi = new Retrofit.Builder()
                    .baseUrl(MyApplication.getAppContext().getString(R.string.api_base_url))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(AiCleanApi.class);
        }
        return sDefaultApi;
    }
}
