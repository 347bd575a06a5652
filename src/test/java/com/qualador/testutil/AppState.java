package com.qualador.testutil;

import com.blankj.utilcode.util.SPUtils;
import com.qualador.aiclean.MyApplication;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric keeps static fields from one test to the next, while each test gets a new
 * application. This drops the process-wide singletons, so each test starts like a new process.
 */
public class AppState {

    public static void reset() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(com.qualador.aicleancore.algo.AiCleanManager.class, "sMe", null);
        ReflectionHelpers.setStaticField(com.qualador.aicleancore.db.DatabaseHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(com.qualador.aiclean.hsm.AiCleanUIManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(com.qualador.aiclean.api.RetrofitUtils.class, "sDefaultApi", null);
        // utilcode's SPUtils keeps each SharedPreferences it made, with the last test's values:
        // the application gets one of this test's.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(SPUtils.class, "SP_UTILS_MAP").clear();
        ReflectionHelpers.setField(MyApplication.getInstance(), "mSPUtils", SPUtils.getInstance("aiclean"));
    }
}
