package com.qualador.aiclean.service;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.qualador.aiclean.ui.WebBrowserActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Receives pushed messages. A message's payload is JSON naming a page: {"url": …, "title": …};
 * the page opens in WebBrowserActivity, and backing out of it leads to the main screen.
 */
public class GTPushService extends GTIntentService {
    private static final String TAG = "GTPushService";

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        try {
            JSONObject payload = new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8));
            WebBrowserActivity.start(context, payload.getString("url"), payload.optString("title"), true);
        } catch (JSONException e) {
            Log.e(TAG, "Bad push payload", e);
        }
    }
}
