/*
 * Sends agreement and authorisation events to the backend, each built from the session, game,
 * channel and device values given at creation. Every report copies those base values and adds its
 * own fields.
 */
package com.lorriria.hsjx;

import android.content.Context;
import android.util.Log;

import com.lorriria.hsjx.http.BaseHttp;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the agreement and authorisation steps to the backend's report path, in the background.
 * A failure is only logged.
 */
public class BiReport {
    private final Map<String, String> values = new HashMap<>();

    private BiReport(String sessionRandom, String gameId, String clId, String deviceId) {
        values.put("session", sessionRandom);
        values.put("gameId", gameId);
        values.put("clId", clId);
        values.put("deviceId", deviceId);
    }

    public static BiReport getInstance(String sessionRandom, String gameId, String clId, String deviceId) {
        return new BiReport(sessionRandom, gameId, clId, deviceId);
    }

    public void AppAgreementReport(Context context, boolean firstStart, String action) {
        // Each report works on a copy, so firstStart, event and action never reach the shared base
        // values.
        Map<String, String> params = new HashMap<>(values);
        params.put("firstStart", String.valueOf(firstStart));
        report(context, "app_agreement", action, params);
    }

    public void AppAuthorizationReport(Context context, String action) {
        report(context, "app_authorization", action, new HashMap<>(values));
    }

    private void report(Context context, String event, String action, Map<String, String> params) {
        params.put("event", event);
        params.put("action", action);
        // The success result is ignored, and a failure only logs a warning naming the event and
        // action.
        BaseHttp.post(context, "report", params, new BaseHttp.RequestCallback() {
            @Override
            public void success(String result) {
            }

            @Override
            public void fail(String err) {
                Log.w("BiReport", event + " " + action + " not reported: " + err);
            }
        });
    }
}
