package com.lorriria.hsjx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.driverlibrary.util.FirstStartUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import cn.uc.gamesdk.UCGameSdk;
import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the host (Robolectric) and the game's side (through the engine stand-in) around MainActivity.
 */
class Host {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    private int callbackId;

    /** Starts the backend stand-in and clears what one run of the app leaves in static fields. */
    static void reset() throws Exception {
        Backend.start();
        Backend.requests.clear();
        Backend.initStatus = 200;
        set(MainActivity.class, null, "isFirstLoad", true);
        set(FirstStartUtil.class, null, "firstStart", null);
        set(UCGameSdk.class, UCGameSdk.defaultSdk(), "initialised", false);
        ((List<?>) get(UCGameSdk.class, UCGameSdk.defaultSdk(), "receivers")).clear();
    }

    Host() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** A first start: the agreement accepted, each permission answered (granted or not). */
    static Host firstStart(boolean grant) {
        Host host = new Host();
        host.agreement(true);
        host.answerPermissions(grant);
        return host;
    }

    /** Start-up up to the engine: the 3 s after init, until the engine is loaded. */
    Host startEngine() {
        idle(Duration.ofSeconds(3));
        waitFor(() -> engine() != null);
        return this;
    }

    /** Taps agree or refuse on the agreement page that the app opened; its result goes back to the app. */
    void agreement(boolean agree) {
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        Activity page = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
        page.findViewById(agree ? R.id.agree_btn : R.id.refuse_btn).performClick();
        shadow.receiveResult(intent, shadowOf(page).getResultCode(), null);
    }

    void answerPermissions(boolean grant) {
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    EgretNativeAndroid engine() {
        return (EgretNativeAndroid) get(MainActivity.class, activity, "nativeAndroid");
    }

    /** Sends a game message and returns the callbackId it carries. */
    String send(String func, String data) {
        String id = String.valueOf(++callbackId);
        String message = "{\"func\":\"" + func + "\",\"callbackId\":\"" + id + "\"" + (data == null ? "" : ",\"data\":" + data) + "}";
        engine().interfaces.get("sendToNative").callback(message);
        idle(Duration.ZERO);
        return id;
    }

    /** Waits for the game's answer to that callbackId and returns its data. */
    JsonObject answer(String id) {
        JsonObject[] found = new JsonObject[1];
        waitFor(() -> {
            for (String message : engine().received) {
                JsonObject json = JsonParser.parseString(message).getAsJsonObject();
                if (id.equals(json.get("callbackId").getAsString())) {
                    found[0] = json.getAsJsonObject("data");
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    JsonObject call(String func, String data) {
        return answer(send(func, data));
    }

    static String status(JsonObject answer) {
        return answer.get("status").getAsString();
    }

    /** Delivers an SDK event as the real SDK would, for results the stand-in never gives itself. */
    static void sdkEvent(int event, Object arg) throws Exception {
        Method post = UCGameSdk.class.getDeclaredMethod("post", int.class, Object.class);
        post.setAccessible(true);
        post.invoke(UCGameSdk.defaultSdk(), event, arg);
        idle(Duration.ZERO);
    }

    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds while worker threads answer. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Object get(Class<?> type, Object target, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
