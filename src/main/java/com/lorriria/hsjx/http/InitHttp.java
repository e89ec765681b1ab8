/*
 * Builds the start-up request: the device id, the session string and this app's package name go as
 * the form fields deviceId, session and packageName to the backend path init.
 */
package com.lorriria.hsjx.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class InitHttp {

    /**
     * Asks the backend for the start-up data.
     */
    public static void packInit(Context context, String deviceId, String sessionRandom, BaseHttp.RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("session", sessionRandom);
        params.put("packageName", context.getPackageName());
        BaseHttp.post(context, "init", params, callback);
    }
}
