/*
 * Application subclass that stores itself as a static instance during onCreate, initialises the
 * utility library and opens the "aiclean" preference store. Other classes read that store through
 * getSPUtils.
 */
package com.qualador.aiclean;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;

public class MyApplication extends Application {
    private static MyApplication sInstance;
    private SPUtils mSPUtils;

    public static MyApplication getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        // Works only after onCreate has set sInstance.
        return sInstance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Utils.init(this);
        mSPUtils = SPUtils.getInstance("aiclean");
    }

    public SPUtils getSPUtils() {
        return mSPUtils;
    }
}
