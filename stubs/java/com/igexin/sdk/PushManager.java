/*
 * Stand-in for the Getui push SDK's entry point, which this build can't have. There is no push
 * server: initialize connects nowhere, and the registered intent service receives a message when
 * it is started with the message's bytes in the "payload" extra (see GTIntentService).
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager sInstance = new PushManager();

    public static PushManager getInstance() {
        return sInstance;
    }

    public void initialize(Context context, Class<?> userPushService) {
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
    }
}
