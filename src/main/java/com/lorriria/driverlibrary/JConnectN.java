/*
 * Connects the game running in the engine to the app. setExternalInterface routes each
 * "sendToNative" message to receive on the UI thread. receive parses the message and dispatch
 * passes it to the matching JConnectNCallback method; closeLoading, runProgress and setLang are
 * also handled here. The app later answers a message by passing its ConnectionBean to one of the
 * public callback methods, which all build the reply through answer. The callback must be set
 * before the first message arrives, because receive and dispatch call it without a check. The
 * "login" and "requestSdk" messages are stored so they can be answered later by loginFail and
 * getSdkDataSuc.
 */
package com.lorriria.driverlibrary;

import android.app.Activity;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.driverlibrary.bean.CancellationProtectionBean;
import com.lorriria.driverlibrary.bean.ConnectionBean;
import com.lorriria.driverlibrary.bean.InitBean;
import com.lorriria.driverlibrary.bean.ModoPlayGameVideoBean;
import com.lorriria.driverlibrary.bean.NativeConfigBean;
import com.lorriria.driverlibrary.bean.PackNameBean;
import com.lorriria.driverlibrary.bean.PayBean;
import com.lorriria.driverlibrary.bean.ShowAppAgreementBean;
import com.lorriria.driverlibrary.bean.UrlBean;
import com.lorriria.driverlibrary.bean.Userinfo;
import com.lorriria.driverlibrary.preload.PreloadUtil;
import com.lorriria.driverlibrary.util.ConsoleLogUtil;
import com.lorriria.driverlibrary.util.SPUtil;
import com.lorriria.driverlibrary.view.MainView;

import java.io.File;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * The bridge between the game in the engine and the app. The game sends
 * {"func", "callbackId", "data"} through "sendToNative"; func names a JConnectNCallback method,
 * whose parameters come from data. Answers go back through "sendToJS" as
 * {"func", "callbackId", "data"} of the message they answer.
 */
public class JConnectN {

    /**
     * Each method is named after a func value. Methods that take a ConnectionBean get the incoming
     * message so the app can answer it later through the matching JConnectN method.
     */
    public interface JConnectNCallback {
        void accountLogin();

        void roleLogin(Long roleId, String roleName, String serverName, Long serverId, String gameId);

        void init(ConnectionBean connectionBean);

        void login(ConnectionBean connectionBean);

        void certification(ConnectionBean connectionBean);

        void loginSuc();

        void loginFail(String errorStr);

        void costPay(ConnectionBean connectionBean, int payAmount);

        void pay(ConnectionBean connectionBean, PayBean data);

        void doJsReady(ConnectionBean connectionBean);

        void runProgress(int progress, int total, String text, String tips);

        void roleCreate(Long roleId, String roleName, String serverName, Long serverId);

        void roleLevelUp(String roleId, String roleLevel, Long serverId);

        void gotoBonbon(ConnectionBean connectionBean, PackNameBean packNameBean);

        void gotoBonbonWeb(ConnectionBean connectionBean, UrlBean urlBean);

        void closeLoading();

        void checkBonbonPackage(ConnectionBean connectionBean, PackNameBean packNameBean);

        void modoScore(ConnectionBean connectionBean);

        void report(ConnectionBean connectionBean, int eventType, String eventModule, int userId, String roleId, int serverId, String extra);

        void reloadGame();

        void exitGame();

        void requestSdk();

        void modoLoadGameVideo(ConnectionBean connectionBean, ModoPlayGameVideoBean modoPlayGameVideoBean);

        void modoPlayGameVideo(ConnectionBean connectionBean, ModoPlayGameVideoBean modoPlayGameVideoBean);

        void initEngine(NativeConfigBean nativeConfigBean, String url);

        void showConversation(String url);

        void modoDisposeAccount(ConnectionBean connectionBean);

        void modoCancellation(ConnectionBean connectionBean, CancellationProtectionBean cancellationProtectionBean);

        void modoQueryAppAgreement(ConnectionBean connectionBean);

        void modoShowAppAgreement(ConnectionBean connectionBean, ShowAppAgreementBean showAgreementBean);

        void modoAgreeAppAgreement(ConnectionBean connectionBean, Integer showAgreeBtn);

        void accountCreate(String account);

        void onJSError(String msg);

        void playVideo(ConnectionBean connectionBean, Integer errCode, String msg);

        void playVideoErr(ConnectionBean connectionBean, Integer errCode, String msg);

        void share(ConnectionBean connectionBean, Integer errCode, String msg);

        void modoSaveImgToLocal(ConnectionBean connectionBean, String url);

        void onError(String message);

        void sdk2Adjust(String event);
    }

    private final Activity activity;
    private final MainView mainView;
    private final Gson gson = new Gson();
    private JConnectNCallback callback;
    private View loadingView;
    /**
     * Null until setExternalInterface runs. getSdkDataSuc uses it to choose between starting the
     * engine and answering a pending requestSdk. answer checks it when its task runs.
     */
    private EgretNativeAndroid engine;
    /**
     * Until this is set to true, getSdkDataSuc ignores every result.
     */
    private boolean init;
    /**
     * The most recent "login" message; a later one replaces it. loginFail answers it, and before
     * any login message arrives it is null.
     */
    private ConnectionBean loginBean;
    /**
     * The "requestSdk" message waiting for init data. getSdkDataSuc clears it after answering, so
     * each request is answered at most once.
     */
    private ConnectionBean requestSdkBean;

    public JConnectN(Activity activity, MainView mainView) {
        this.activity = activity;
        this.mainView = mainView;
    }

    public void setJCNCallback(JConnectNCallback callback) {
        this.callback = callback;
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * The engine calls from its own thread; each message is handled on the UI thread.
     */
    public void setExternalInterface(EgretNativeAndroid engine) {
        this.engine = engine;
        engine.setExternalInterface("sendToNative", message -> activity.runOnUiThread(() -> receive(message)));
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public void setHaveWriteExtPermisson(boolean haveWriteExtPermisson) {
        // getExternalFilesDir returns null when external storage is unavailable, so the app's
        // internal files folder is used instead, as it is without the permission.
        File dir = haveWriteExtPermisson ? activity.getExternalFilesDir(null) : null;
        PreloadUtil.preloadPath = (dir != null ? dir : activity.getFilesDir()).getAbsolutePath() + "/";
    }

    /**
     * Starts the engine once start-up is done. Once it runs, the init data answers a pending
     * requestSdk instead.
     */
    public void getSdkDataSuc(InitBean initBean) {
        // When init is false the result is dropped: no engine start and no answer.
        if (!init) {
            return;
        }
        if (engine == null) {
            // A missing data block passes a null config, not an empty one.
            callback.initEngine(initBean.data == null ? null : initBean.data.nativeConfig, initBean.url);
        } else if (requestSdkBean != null) {
            // The whole InitBean is serialised by Gson under "initData" beside status "1".
            answer(requestSdkBean, "status", "1", "initData", initBean);
            requestSdkBean = null;
        }
    }

    /**
     * Called from the request's worker thread.
     */
    public void getSdkDataFail(String err) {
        ConsoleLogUtil.logE("init request failed: " + err, "init", 2);
        // This runs on the UI thread because showTips changes a view and this method is reached
        // from a worker thread.
        activity.runOnUiThread(() -> mainView.showTips(err));
    }

    public void initCallback(ConnectionBean bean, String url) {
        answer(bean, "status", "1", "url", url);
    }

    public void initCallbackFail(ConnectionBean bean, int code, String msg, String url) {
        answer(bean, "status", "0", "code", code, "msg", msg, "url", url);
    }

    public void loginSuccess(ConnectionBean bean, Userinfo userinfo) {
        // The game gets its answer before the app's loginSuc runs.
        answer(bean, "status", "1", "sid", userinfo.sid);
        callback.loginSuc();
    }

    public void loginFail() {
        // Answers the stored login message. If none has arrived, func and callbackId go out as
        // JSON null.
        answer(loginBean, "status", "0");
        callback.loginFail("login failed");
    }

    public void modoPayStatus(ConnectionBean bean, String status, int code, String msg) {
        answer(bean, "status", status, "code", code, "msg", msg);
    }

    public void doJsReadyCallback(ConnectionBean bean, String appVersion, int versionCode, int clientVersion, String systemLanguage,
                                  String languageCache, String sdkVersion, List<String> clientFunctions) {
        // Gson serialises the list as a JSON array, for example ["share","pay"].
        answer(bean, "appVersion", appVersion, "versionCode", versionCode, "clientVersion", clientVersion,
                "systemLanguage", systemLanguage, "languageCache", languageCache, "sdkVersion", sdkVersion,
                "clientFunctions", clientFunctions);
    }

    public void modoStatusCallback(ConnectionBean bean, String status) {
        answer(bean, "status", status);
    }

    public void modoLoadGameVideoCallback(ConnectionBean bean, String status) {
        answer(bean, "status", status);
    }

    public void modoPlayGameVideoCallback(ConnectionBean bean, String status) {
        answer(bean, "status", status);
    }

    public void savePhotoCallback(ConnectionBean bean, String status) {
        answer(bean, "status", status);
    }

    public void modoQueryCallback(ConnectionBean bean, String status, String text) {
        answer(bean, "status", status, "text", text);
    }

    /**
     * Sends {"func", "callbackId", "data"} to the game on the UI thread; before the engine is
     * set, the answer is only logged.
     */
    private void answer(ConnectionBean bean, Object... data) {
        JsonObject message = new JsonObject();
        JsonObject json = new JsonObject();
        // Arguments come in key/value pairs with each key a String at an even index. For example,
        // ("status","1","url",u) gives {"status":"1","url":u}. A null value becomes JSON null
        // through toJsonTree.
        for (int i = 0; i < data.length; i += 2) {
            json.add((String) data[i], gson.toJsonTree(data[i + 1]));
        }
        // With a null bean both fields become JSON null and the data is still sent.
        message.addProperty("func", bean == null ? null : bean.func);
        message.addProperty("callbackId", bean == null ? null : bean.callbackId);
        message.add("data", json);
        // The message is built on the caller's thread and sent on the UI thread. Whether the
        // engine is set is decided when the task runs, not when answer is called.
        activity.runOnUiThread(() -> {
            if (engine != null) {
                engine.callExternalInterface("sendToJS", message.toString());
            } else {
                ConsoleLogUtil.logI("no engine for answer: " + message);
            }
        });
    }

    private void receive(String message) {
        ConnectionBean bean;
        JsonObject data;
        try {
            // Text that is not JSON, or JSON that is not an object, throws here. Both cases fall
            // to the catch and are then reported as unknown.
            JsonObject json = JsonParser.parseString(message).getAsJsonObject();
            // Gson reads only func and callbackId from the object and ignores every other key.
            bean = gson.fromJson(json, ConnectionBean.class);
            // A missing data field, or one that is not an object (such as a string or an array),
            // gives null. The readers below then return null, or 0 for num.
            data = json.get("data") instanceof JsonObject ? json.getAsJsonObject("data") : null;
        } catch (RuntimeException e) {
            bean = null;
            data = null;
        }
        // Unparseable messages and unknown func values both reach onError with the raw text.
        if (bean == null || !dispatch(bean, data)) {
            ConsoleLogUtil.logE("unknown message: " + message, "jcn", 2);
            callback.onError(message);
        }
    }

    private boolean dispatch(ConnectionBean b, JsonObject d) {
        // String.valueOf turns a missing func into "null", which no case matches, so the message
        // goes to default and is reported.
        switch (String.valueOf(b.func)) {
            case "accountLogin": callback.accountLogin(); break;
            case "roleLogin": callback.roleLogin(lng(d, "roleId"), str(d, "roleName"), str(d, "serverName"), lng(d, "serverId"), str(d, "gameId")); break;
            case "init": callback.init(b); break;
            // Kept so that loginFail, which gets no bean, can answer this message.
            case "login": loginBean = b; callback.login(b); break;
            case "certification": callback.certification(b); break;
            case "costPay": callback.costPay(b, num(d, "payAmount")); break;
            case "pay": callback.pay(b, bean(d, PayBean.class)); break;
            case "doJsReady": callback.doJsReady(b); break;
            case "runProgress": runProgress(num(d, "progress"), num(d, "total"), str(d, "text"), str(d, "tips")); break;
            case "roleCreate": callback.roleCreate(lng(d, "roleId"), str(d, "roleName"), str(d, "serverName"), lng(d, "serverId")); break;
            case "roleLevelUp": callback.roleLevelUp(str(d, "roleId"), str(d, "roleLevel"), lng(d, "serverId")); break;
            case "gotoBonbon": callback.gotoBonbon(b, bean(d, PackNameBean.class)); break;
            case "gotoBonbonWeb": callback.gotoBonbonWeb(b, bean(d, UrlBean.class)); break;
            case "closeLoading":
                // A loading view is optional; the logo panel in mainView is always hidden.
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                mainView.hideLoading();
                callback.closeLoading();
                break;
            case "checkBonbonPackage": callback.checkBonbonPackage(b, bean(d, PackNameBean.class)); break;
            case "modoScore": callback.modoScore(b); break;
            case "report": callback.report(b, num(d, "eventType"), str(d, "eventModule"), num(d, "userId"), str(d, "roleId"), num(d, "serverId"), str(d, "extra")); break;
            case "reloadGame": callback.reloadGame(); break;
            case "exitGame": callback.exitGame(); break;
            // Stored before calling the app, so a getSdkDataSuc that follows can find it.
            case "requestSdk": requestSdkBean = b; callback.requestSdk(); break;
            case "modoLoadGameVideo": callback.modoLoadGameVideo(b, bean(d, ModoPlayGameVideoBean.class)); break;
            case "modoPlayGameVideo": callback.modoPlayGameVideo(b, bean(d, ModoPlayGameVideoBean.class)); break;
            case "showConversation": callback.showConversation(str(d, "url")); break;
            case "modoDisposeAccount": callback.modoDisposeAccount(b); break;
            case "modoCancellation": callback.modoCancellation(b, bean(d, CancellationProtectionBean.class)); break;
            case "modoQueryAppAgreement": callback.modoQueryAppAgreement(b); break;
            case "modoShowAppAgreement": callback.modoShowAppAgreement(b, bean(d, ShowAppAgreementBean.class)); break;
            case "modoAgreeAppAgreement": callback.modoAgreeAppAgreement(b, integer(d, "showAgreeBtn")); break;
            case "accountCreate": callback.accountCreate(str(d, "account")); break;
            case "onJSError": callback.onJSError(str(d, "msg")); break;
            case "playVideo": callback.playVideo(b, integer(d, "errCode"), str(d, "msg")); break;
            case "playVideoErr": callback.playVideoErr(b, integer(d, "errCode"), str(d, "msg")); break;
            case "share": callback.share(b, integer(d, "errCode"), str(d, "msg")); break;
            case "modoSaveImgToLocal": callback.modoSaveImgToLocal(b, str(d, "url")); break;
            case "sdk2Adjust": callback.sdk2Adjust(str(d, "event")); break;
            case "setLang":
                // Stored under "LANGUAGE_CACHE" and answered at once with status "1"; the app is
                // not called.
                SPUtil.getInstance(activity).putString("LANGUAGE_CACHE", str(d, "lang"));
                answer(b, "status", "1");
                break;
            // False tells receive to report the message as unknown.
            default:
                return false;
        }
        return true;
    }

    private void runProgress(int progress, int total, String text, String tips) {
        // The bar on screen is updated before the app is told.
        mainView.setProgress(progress, total, text, tips);
        callback.runProgress(progress, total, text, tips);
    }

    private <T> T bean(JsonObject d, Class<T> type) {
        // Gson fills fields by name, including private ones such as PayBean's. A missing data
        // object gives null, not an empty bean.
        return d == null ? null : gson.fromJson(d, type);
    }

    private static JsonElement value(JsonObject d, String key) {
        // A missing key and an explicit JSON null both read as absent.
        JsonElement v = d == null ? null : d.get(key);
        return v == null || v.isJsonNull() ? null : v;
    }

    private static String str(JsonObject d, String key) {
        JsonElement v = value(d, key);
        // A number comes back as its text, for example 5 becomes "5".
        return v == null ? null : v.getAsString();
    }

    private static Long lng(JsonObject d, String key) {
        JsonElement v = value(d, key);
        // Gson also parses a numeric string, so "42" reads as 42. Text that is not a number
        // throws.
        return v == null ? null : v.getAsLong();
    }

    private static Integer integer(JsonObject d, String key) {
        JsonElement v = value(d, key);
        return v == null ? null : v.getAsInt();
    }

    /**
     * Absent values become 0. For example, a runProgress without "total" passes a max of 0.
     */
    private static int num(JsonObject d, String key) {
        Integer v = integer(d, key);
        return v == null ? 0 : v;
    }
}
