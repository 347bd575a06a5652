package com.qualador.testutil;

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
        // SPUtils caches its instances statically, so the preferences of the last test would stay.
        com.qualador.aiclean.MyApplication app = com.qualador.aiclean.MyApplication.getInstance();
        if (app != null) {
            app.getSPUtils().clear(true);
        }
    }
}
