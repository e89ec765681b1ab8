// Stand-in for UC game SDK (sign-in and billing); not the real SDK.
// login and pay throw before initSdk; pay always answers unpaid (event 8); tests deliver
// other events via post().
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Answers each call at once rather than opening the sign-in, payment or exit screens of the real
 * SDK. login hands the receivers a fresh random id with no sign-in, and exit posts its event
 * straight away.
 */
public class UCGameSdk {
    private static final UCGameSdk INSTANCE = new UCGameSdk();
    private final List<SDKEventReceiver> receivers = new ArrayList<>();
    private boolean initialised;

    public static UCGameSdk defaultSdk() {
        return INSTANCE;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        initialised = true;
        post(1, null);
    }

    public void login(Activity activity, String params)
            throws AliLackActivityException, AliNotInitException {
        checkInit();
        post(4, UUID.randomUUID().toString());
    }

    public void logout(Activity activity, String params)
            throws AliLackActivityException, AliNotInitException {
        post(13, null);
    }

    public void pay(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        checkInit();
        float amount = Float.parseFloat(String.valueOf(params.get("amount")));
        post(8, new OrderInfo(String.valueOf(params.get("cpOrderId")), amount, 0, ""));
    }

    public void exit(Activity activity, String params) {
        post(15, "exit");
    }

    private void checkInit() throws AliNotInitException {
        if (!initialised) {
            throw new AliNotInitException("sdk not initialised");
        }
    }

    void post(int event, Object arg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SDKEventReceiver receiver : new ArrayList<>(receivers)) {
                for (Method method : receiver.getClass().getDeclaredMethods()) {
                    Subscribe s = method.getAnnotation(Subscribe.class);
                    if (s == null || s.event() != event) {
                        continue;
                    }
                    try {
                        method.setAccessible(true);
                        if (method.getParameterCount() == 1) {
                            method.invoke(receiver, arg);
                        } else {
                            method.invoke(receiver);
                        }
                    } catch (Exception e) {
                        Log.e("UCGameSdk", "event " + event, e instanceof InvocationTargetException
                                ? e.getCause() : e);
                    }
                }
            }
        });
    }
}
