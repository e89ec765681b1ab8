/*
 * Runs the game in a native engine view and links it to a game SDK for init, login, payment and
 * exit. onCreate registers the SDK event receiver and calls requestData. The init reply decides
 * whether the agreement page must come first. After agreement, doRequestPermission goes through
 * the permission callback, or straight to init, which hands the init data to JConnectN. From then
 * on JConnectN drives the flow through the callback set in setJCNCallback: each request arrives
 * with a ConnectionBean that is answered at once or kept until an SDK event or activity result
 * supplies the reply. Side jobs cache a splash image and check, fetch and play guide videos.
 */
package com.lorriria.hsjx;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lorriria.driverlibrary.JConnectN;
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
import com.lorriria.driverlibrary.util.CommonUtil;
import com.lorriria.driverlibrary.util.ConsoleLogUtil;
import com.lorriria.driverlibrary.util.FileUtil;
import com.lorriria.driverlibrary.util.FirstStartUtil;
import com.lorriria.driverlibrary.util.LogUtil;
import com.lorriria.driverlibrary.util.SPUtil;
import com.lorriria.driverlibrary.util.Session0Util;
import com.lorriria.driverlibrary.util.ToastUtil;
import com.lorriria.driverlibrary.view.MainView;
import com.lorriria.hsjx.bean.BodyBean;
import com.lorriria.hsjx.http.BaseHttp;
import com.lorriria.hsjx.http.InitHttp;
import com.lorriria.hsjx.utils.Android5497Util;
import com.lorriria.hsjx.utils.CheckPag;
import com.lorriria.hsjx.utils.MD5Util;
import com.lorriria.hsjx.utils.RandomNumUtils;
import com.lorriria.hsjx.utils.SavePhotoUtil;
import com.lorriria.hsjx.utils.StringToBitMap;
import com.lorriria.hsjx.widget.CancelAgreementDialog;
import com.lorriria.hsjx.widget.CancellationDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.egret.egretnativeandroid.EgretNativeAndroid;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadStatus;
import zlc.season.rxdownload2.function.Utils;


public class MainActivity extends CheckPermissionsActivity {

    /**
     * Request of the latest charge call; the order events in receiver answer it, so a payment
     * started before the previous one's event arrives takes over that reply.
     */
    ConnectionBean payConnectBean;
    private final String TAG = "MainActivity";
    private Context mContext = this;
    protected ScrollView mScrollView;
    private RelativeLayout rl_content;
    private MainView mMainView;
    private JConnectN mJConnectN;
    /**
     * The init, login and agreement requests are kept so their replies can be sent later. The SDK
     * init events answer the init request, the login success event answers the login request and
     * onActivityResult answers the agreement request.
     */
    private ConnectionBean mInitConnectionBean;
    private ConnectionBean mLoginConnnectionBean;
    private ConnectionBean mAgreementConnnectionBean;
    /**
     * Package-private so MainActivityPermissionCallback can set it. It starts true and turns false
     * only when that callback reports a refused storage permission. init passes the value to
     * JConnectN.
     */
    boolean isHaveWriteExtPermisson = true;
    private AlertDialog alertDialog;
    /**
     * While true, modoLogin returns without calling the SDK; onNewIntent sets it back to false
     * before it queues a retry.
     */
    private boolean mIsLogin = false;
    private RelativeLayout loading_pb;
    /**
     * Companion app package, used by the parameterless OpenApp and as the app whose market page
     * both OpenMarket overloads open.
     */
    private final String packageName = "cn.modocommunity.android";
    private final String WebUrl = "https://app.cdo.oppomobile.com/home/detail?app_id=YOUR_APP_ID";
    private final String MarketName = "";
    private boolean isExit = false;
    private InitBean mInitBean;
    private String Data = "";
    private BodyBean dataBean;
    private EgretNativeAndroid nativeAndroid;
    /**
     * Protocol and host of the URL last passed to initEgret, set only after the OpenGL check
     * passes; the guide video code puts it in front of relative paths, and it is empty when that
     * URL could not be parsed.
     */
    public static String mGameDomain;
    private Long startTime;
    private String mUrl;
    private Map<String, Boolean> antiMap;
    int locale = 1;
    private final String LOCAL_USER = "local_user";
    private boolean isFirstLogin = true;
    private final int ANTI_ADDICTION = 8;
    private final int ANTI_ADDICTION_TIME = 10000;
    private String anti_addiction_string = "anti_addiction_string";


    private final int FINISH_APP = 4;
    private final int DELAY_TIME = 6;
    private final long DELAY_LOGIN_TIME = 200;
    private final int MODO_LOGIN = 7;
    private ImageView mLoadingIv;//启动页ImageView
    //启动页保存路径
    private static String SAVE_LOADPAGE_PATH;
    //启动页本地保存文件名
    private static final String LOADPAGE_IMAGE_NAME = "jiuyou_loading.jpg";
    //SP存储启动页url key
    private static final String LOADPAGE_SP_KEY = "load_page_sp";
    //启动页下载disposable
    private Disposable disposable;
    //数据上报类
    private BiReport biReport;
    //首次加载标记
    private static boolean isFirstLoad = true;


    /**
     * Built without an explicit looper, so it runs on the thread that creates the activity, the
     * main thread; queued MODO_LOGIN messages therefore call the SDK from there. Returning false
     * passes the message on to the handler's default handleMessage.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH_APP:
                    isExit = false;
                    break;
                case MODO_LOGIN:
                    ConnectionBean mConnectionBean = (ConnectionBean) msg.obj;
                    modoLogin(mConnectionBean);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        isFirstLogin = true;
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // findView has to run before requestData: it assigns sp, which requestData reads at once,
        // and it builds mJConnectN, which the failure path of the request calls.
        findView();
        // Registered before any request is sent, so no init, login or pay event can arrive
        // unheard; onDestroy unregisters it.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
        requestData();
    }

    SharedPreferences sp = null;

    /**
     * Startup runs through permissionCheck only the first time after the agreement. Later launches
     * call init directly. The flag is saved with apply(), which writes asynchronously. The
     * agreement step is past here, so later agreement results are answered to the game.
     */
    private void doRequestPermission() {
        isFirstLoad = false;
        // The flag is kept in the same preferences file as the agreement result, so clearing app
        // data brings back both the agreement page and the permission request.
        boolean isCheck = sp.getBoolean("permissionCheck", false);
        if (!isCheck) {
            permissionCheck();
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("permissionCheck", true);
            edit.apply();
        } else {
            init();
        }
    }

    private AlertDialog alert_Dialog = null;

    /**
     * Shows an explanation before the permission prompt and reports its show and continue steps.
     * The null check on alert_Dialog keeps a second call from stacking another dialog. Continue
     * runs permissionCheck and then releases the dialog, so a later call can build a new one.
     */
    private void authExplainDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.publicDialogStyle);
        final View view = View.inflate(this, R.layout.auth_explain_dialog, null);
        if (alert_Dialog == null) {
            if (biReport != null) {
                biReport.AppAuthorizationReport(this, "show");
            }
            alert_Dialog = builder.create();
            alert_Dialog.setView(view);
            alert_Dialog.show();
            // Not cancelable, so back presses and outside taps do nothing; the confirm button is
            // the only way out.
            alert_Dialog.setCancelable(false);
            Window window = alert_Dialog.getWindow();
            Display display = getWindowManager().getDefaultDisplay();
            window.setBackgroundDrawableResource(android.R.color.transparent);//设置对话框背景为透明
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;//设置弹窗在界面中显示的位置
            // Width is 80 percent of the display width in pixels; for example, 1080 becomes 864.
            params.width = (int) (display.getWidth() * 0.8);//设置对话框的宽度为屏幕宽度的0.8倍
            window.setAttributes(params);
            // 确定按钮响应事件
            (view.findViewById(R.id.confirm_btn)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (biReport != null) {
                        biReport.AppAuthorizationReport(MainActivity.this, "continue");
                    }
                    permissionCheck();
                    alert_Dialog.cancel();
                    alert_Dialog = null;
                }
            });
        }
    }

    /**
     * Fallback chain without a reply to the game: launch the companion app if it is installed; if
     * that fails, open its page in the market app named by MarketName; failing that, open WebUrl
     * in a browser.
     */
    private void OpenApp() {
        boolean isInstalled = CheckPag.checkApkExist(this, packageName);
        if (isInstalled) {
            boolean b_OpenApp = CheckPag.openPackage(this, packageName);
            if (!b_OpenApp) {
                //如果没有打开成功，启动打开应用市场
                OpenMarket();
            }
        } else {
            //如果应用没有安装，启动打开应用市场
            OpenMarket();
        }
    }

    /**
     * Replies "1" only when the package is installed and CheckPag reports that it launched. Unlike
     * the parameterless form, it never falls back to a market or web page.
     */
    private void OpenApp(ConnectionBean connectionBean, String packageName) {
        boolean b_OpenApp = false;
        boolean isInstalled = CheckPag.checkApkExist(this, packageName);
        if (isInstalled) {
            b_OpenApp = CheckPag.openPackage(this, packageName);
        }
        mJConnectN.modoStatusCallback(connectionBean, b_OpenApp ? "1" : "0");
    }

    private void OpenMarket() {
        boolean installMarke = CheckPag.checkApkExist(this, MarketName);
        if (installMarke) {
            boolean b_OpenMarke = CheckPag.openMarket(this, MarketName, packageName);
            if (!b_OpenMarke) {
                //如果没有打开成功，启动打开网站页面
                OpenWebUrl();
            }
        } else {
            //如果应用没有安装，启动打开网站页面
            OpenWebUrl();
        }
    }

    /**
     * Same chain as OpenMarket(), but tied to a game request. A reply is sent only from
     * OpenWebUrl, so when the market page opens, this method sends nothing back.
     */
    private void OpenMarket(ConnectionBean connectionBean, String web) {
        boolean installMarke = CheckPag.checkApkExist(this, MarketName);
        if (installMarke) {
            boolean b_OpenMarke = CheckPag.openMarket(this, MarketName, packageName);
            if (!b_OpenMarke) {
                //如果没有打开成功，启动打开网站页面
                OpenWebUrl(connectionBean, web);
            }
        } else {
            //如果应用没有安装，启动打开网站页面
            OpenWebUrl(connectionBean, web);
        }
    }

    /**
     * Replies "1" when CheckPag reports that the browser opened the page, otherwise "0".
     */
    private void OpenWebUrl(ConnectionBean connectionBean, String web) {
        boolean b_OpenWeb = CheckPag.openChrome(this, web);
        mJConnectN.modoStatusCallback(connectionBean, b_OpenWeb ? "1" : "0");
    }

    private void OpenWebUrl() {
        CheckPag.openChrome(this, WebUrl);
    }

    /**
     * Besides looking up views, it opens the preferences that hold the agreement and permission
     * flags. It builds MainView and JConnectN with their loading, debug and logo views, and picks
     * the splash image from the cache or from resources.
     */
    private void findView() {
        boolean hasNotchScreen = CommonUtil.hasNotchScreen(this);
        sp = getSharedPreferences("userAgreementResult", MODE_PRIVATE);
        rl_content = findViewById(R.id.content);
        RelativeLayout loading_view = findViewById(R.id.loading_view);
        ProgressBar progress_pb = findViewById(R.id.progress_pb);
        TextView progress_tv = findViewById(R.id.progress_tv);
        TextView tips_tv = findViewById(R.id.tips_tv);
        loading_pb = findViewById(R.id.loading_pb);
        TextView debug_tv = findViewById(R.id.tv_memory);
        Button console_btn = findViewById(R.id.console_btn);
        mMainView = new MainView(this);
        mLoadingIv = findViewById(R.id.loading_iv);
        mMainView.setLoadingView(progress_pb, progress_tv, tips_tv);
        // The same "1.0.9" text is what doJsReady reports to the game as the client version.
        mMainView.setDebugView(debug_tv, console_btn, "1.0.9");
        mMainView.setLogoView(loading_pb, null, hasNotchScreen);
        mJConnectN = new JConnectN(this, mMainView);
        // The callback is set before any request is sent, so JConnectN can call back as soon as
        // the init reply is handled.
        setJCNCallback();
        mJConnectN.setLoadingView(loading_view);
        mScrollView = this.findViewById(R.id.scrollView);
        if (mContext.getExternalFilesDir(null) != null) {
            SAVE_LOADPAGE_PATH = mContext.getExternalFilesDir(null).getAbsolutePath() + "/";
        }
        //本地已保存启动页图片则显示
        File image = new File(SAVE_LOADPAGE_PATH + LOADPAGE_IMAGE_NAME);

        // The null check on the path matters: string concatenation has already turned a null path
        // into text. Without a known directory, the cached file is ignored.
        if (SAVE_LOADPAGE_PATH != null && image.exists()) {
            showLoadingImg(image);
        } else {
            mLoadingIv.setImageResource(R.mipmap.loading_bg);
            // Clearing the saved URL makes requestData download the splash again, even when the
            // server still sends the same URL.
            SPUtil.getInstance(mContext).putString(LOADPAGE_SP_KEY, "");

        }


    }

    /**
     * isCheckPermission gates requestSdk; permissionCheck and the permission callback set it.
     * requestPermissionCount counts answers, granted or denied. This class never resets it, and
     * the callback compares it with the number of permissions asked.
     */
    boolean isCheckPermission = false;int requestPermissionCount;//权限回调计数

    /**
     * Package-private so the permission callback can call it. After a 3000 ms delay it always
     * marks JConnectN as initialised. Only when requestData has already parsed an InitBean does it
     * also record the game URL, pass the storage flag and hand over the init data.
     */
    final void init() {
        rl_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                mJConnectN.setInit(true);
                if (mInitBean != null) {
                    mUrl = mInitBean.url;
                    //将是否可读写sd卡状态，传递至jcn
                    mJConnectN.setHaveWriteExtPermisson(isHaveWriteExtPermisson);
                    mJConnectN.getSdkDataSuc(mInitBean);
                }
            }
        }, 3000);

    }

    /**
     * Sends the init request; the reply is handled on the UI thread. It parses the reply,
     * refreshes the splash image, creates the report helper and then picks the startup path. Users
     * who have agreed go to doRequestPermission. Others see PolicyActivity when an agreement URL
     * is given, or skip straight ahead when it is absent.
     */
    private void requestData() {

        boolean isCheck = sp.getBoolean("userAgreementResult", false);
        String sessionRandom = Session0Util.getInstance().getSessionRandom();
        // The stored device id is read only after the agreement is accepted; before that, a fixed
        // prefix followed by ten random characters is sent instead.
        InitHttp.packInit(this, isCheck ? getOrCreateDeviceId() : "xsdgj" + RandomNumUtils.getRandomString(10), sessionRandom,
                new BaseHttp.RequestCallback() {
                    @Override
                    public void success(String result) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                // Gson returns null for an empty body. When mInitBean or its data
                                // is null and the user has not agreed yet, none of the branches
                                // below runs and startup stops here. An agreed user still reaches
                                // doRequestPermission.
                                mInitBean = gson.fromJson(result, InitBean.class);
                                if (mInitBean != null && mInitBean.getData() != null) {
                                    //判断是否开启启动页
                                    String load_page_url = mInitBean.getData().getApp_load_page_url();
                                    // A null URL skips the splash step. An empty URL, or one equal
                                    // to the URL saved after the last finished download, causes no
                                    // download. Only a new, non-empty URL triggers downLoadPage.
                                    if (load_page_url != null) {
                                        //sp中保存的上一次的url
                                        String lastSpUrl = SPUtil.getInstance(mContext).getString(LOADPAGE_SP_KEY);

                                        //第一次启动或者启动页url变化时,下载本地
                                        if (!load_page_url.isEmpty() && !load_page_url.equals(lastSpUrl)) {
                                            //存储启动页
                                            downLoadPage(load_page_url);

                                        }

                                    }

                                }
                                if (mInitBean != null && mInitBean.data != null) {
                                    // Before agreement, a fresh random id is drawn here, so it
                                    // need not match the one sent with packInit.
                                    biReport = BiReport.getInstance(sessionRandom, mInitBean.data.gameId, mInitBean.data.clId, isCheck ? getOrCreateDeviceId() : "xsdgj" + RandomNumUtils.getRandomString(10));
                                }

                                if (sp.getBoolean("userAgreementResult", false)) {
                                    doRequestPermission();
                                } else {
                                    if (mInitBean != null && mInitBean.data != null) {
                                        if (mInitBean.data.agreementUrl != null) {
                                            String agreementUrl = mInitBean.data.agreementUrl;
                                            if (agreementUrl == null) {
                                                doRequestPermission();
                                            } else {
                                                // Startup agreement path. The page returns to
                                                // onActivityResult with request code 0x1300 while
                                                // isFirstLoad is still true, which routes the answer
                                                // to the startup branch.
                                                biReport.AppAgreementReport(MainActivity.this, FirstStartUtil.getFirstStart(MainActivity.this), "show");
                                                Intent intent = new Intent(MainActivity.this, PolicyActivity.class);
                                                intent.putExtra("agreement_url", agreementUrl);
                                                startActivityForResult(intent, 0x1300);
                                            }
                                        } else {
                                            doRequestPermission();
                                        }
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void fail(String err) {
                        // Startup stops and JConnectN gets the error. requestSdk can resend the
                        // request, but only once isCheckPermission has been set.
                        mJConnectN.getSdkDataFail(err);
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When the activity is brought back by a new intent after a login request, that login is
        // retried DELAY_LOGIN_TIME (200 ms) later through mHandler. The intent is not stored, so
        // getIntent still returns the original one.
        if (mLoginConnnectionBean != null) {
            mIsLogin = false;
            Message message = Message.obtain();
            message.what = MODO_LOGIN;
            message.obj = mLoginConnnectionBean;
            mHandler.sendMessageDelayed(message, DELAY_LOGIN_TIME);
        }
    }

    /**
     * Builds the native engine and sets it up from the bean, or from defaults when the bean is
     * null. It then loads url and places the engine's root view beneath the other content.
     */
    private void initEgret(NativeConfigBean nativeConfigBean, String url) {
        nativeAndroid = new EgretNativeAndroid(this);
        // Set before the capability check, so JConnectN and the lifecycle methods see the engine
        // object even when the method returns early below.
        mJConnectN.setExternalInterface(nativeAndroid);
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        mGameDomain = getDomain(url);
        if (nativeConfigBean != null) {
            nativeAndroid.config.useCutout = true; //是否启动用刘海屏/挖孔屏的安全区域
            nativeAndroid.config.immersiveMode = true; //是否自适应沉浸式模式（全面屏）
            nativeAndroid.config.showFPS = nativeConfigBean.showFPS;//显示调试帧率面板
            nativeAndroid.config.fpsLogTime = nativeConfigBean.fpsLogTime;//帧率面板刷新帧率
            nativeAndroid.config.disableNativeRender = nativeConfigBean.disableNativeRender;//禁用原生渲染
            nativeAndroid.config.clearCache = nativeConfigBean.clearCache;//启动时清理缓存资源
            nativeAndroid.config.loadingTimeout = nativeConfigBean.loadingTimeout;//原生加载超时时间

            // Reads mInitBean.data without a null check, so this branch expects requestData to
            // have parsed init data before the engine is started with a config bean.
            if (mInitBean.data.configUrl != null && "zip".equals(mInitBean.data.configUrl.mode)) {
                nativeAndroid.config.preloadPath = PreloadUtil.preloadPath;
            }
        } else {
            nativeAndroid.config.useCutout = true; //是否启动用刘海屏/挖孔屏的安全区域
            nativeAndroid.config.immersiveMode = true; //是否自适应沉浸式模式（全面屏）
            nativeAndroid.config.showFPS = false;//显示调试帧率面板
            nativeAndroid.config.fpsLogTime = 30;//帧率面板刷新帧率
            nativeAndroid.config.disableNativeRender = false;//禁用原生渲染
            nativeAndroid.config.clearCache = false;//启动时清理缓存资源
            nativeAndroid.config.loadingTimeout = 0;//原生加载超时时间
        }

        ConsoleLogUtil.logI("加载的地址：" + url, "login", 2);
        if (!nativeAndroid.initialize(url)) {
            ConsoleLogUtil.logE("原生引擎加载失败：" + url, "login", 2);
            return;
        }
        FrameLayout rootFrameLayout = nativeAndroid.getRootFrameLayout();
        // On API 30 and above, the engine view goes into the scroll view and Android5497Util is
        // attached to the activity. Below that, the view is inserted at index 0 of rl_content, so
        // the loading and debug views added by the layout draw on top of it.
        if (Build.VERSION.SDK_INT >= 30 && mScrollView != null) {
            mScrollView.addView(rootFrameLayout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mScrollView.setVisibility(View.VISIBLE);
            Android5497Util.assistActivity(this);
        } else {
            rootFrameLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            rl_content.addView(rootFrameLayout, 0);

        }
    }

    public static String getDomain(String url) {
        try {
            URL u = new URL(url);
            return u.getProtocol() + "://" + u.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The request object is not used here; the SDK reports the outcome through the receiver's
     * login events, which answer mLoginConnnectionBean. SDK exceptions are only printed, so in
     * that case the game gets no login reply.
     */
    private void modoLogin(ConnectionBean connectionBean) {
        if (mIsLogin) {
            return;
        }
        try {
            UCGameSdk.defaultSdk().login(this, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Single dialog guarded by alertDialog. Login releases the dialog and calls modoLogin again;
     * exit finishes the activity and ends the process.
     */
    private void reLoginDialog(ConnectionBean connectionBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.publicDialogStyle);
        final View view = View.inflate(this, R.layout.dialog_relogin, null);
        if (alertDialog == null) {
            alertDialog = builder.create();
            alertDialog.setView(view);
            alertDialog.show();
            alertDialog.setCancelable(false);
            Window window = alertDialog.getWindow();
            Display display = getWindowManager().getDefaultDisplay();
            window.setBackgroundDrawableResource(android.R.color.transparent);//设置对话框背景为透明
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;//设置弹窗在界面中显示的位置
            params.width = (int) (display.getWidth() * 0.8);//设置对话框的宽度为屏幕宽度的0.8倍
            window.setAttributes(params);
            // 登录按钮响应事件
            (view.findViewById(R.id.confirm_login)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alertDialog.cancel();
                    alertDialog = null;
                    modoLogin(connectionBean);
                }
            });
            (view.findViewById(R.id.btn_exit)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                    System.exit(0);
                }
            });
        }
    }

    /**
     * Starts SDK init in portrait mode with the fixed game id. The outcome arrives as receiver
     * events, which answer mInitConnectionBean together with the mUrl taken in init. A
     * missing-activity exception is only printed, and no reply is sent.
     */
    private void ucSdkInit() {
        int gameId = 1179692;                     //游戏ID
        ParamInfo paramInfo = new ParamInfo();

        paramInfo.setGameId(gameId);
        paramInfo.setOrientation(UCOrientation.PORTRAIT);
        SDKParams sdkParams = new SDKParams();

        //游戏的详细参数设置
        sdkParams.put("gameParams",paramInfo);

        sdkParams.put("game_had_request_permission",false);
        try {
            UCGameSdk.defaultSdk().initSdk(MainActivity.this, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the order fields and the sign into SDKParams and calls pay. The result arrives later
     * through the order events, which answer payConnectBean. An empty account id sends nothing and
     * never replies.
     */
    void charge(ConnectionBean connectionBean, PayBean data) {
        String userId = data.getAccountId();
        if (!TextUtils.isEmpty(userId)) {
            //支付参数
            Map<String, Object> payData = new HashMap<>();
            payData.put("callbackInfo", data.getCallbackInfo());
            payData.put("notifyUrl", data.getNotifyUrl());
            payData.put("amount", data.getAmount());
            payData.put("cpOrderId", data.getCpOrderId());
            payData.put("accountId", userId);
            payData.put("signType", data.getSignType());
            SDKParams sdkParams = new SDKParams();
            sdkParams.putAll(payData);
            sdkParams.put("sign", data.getSign());
            try {
                UCGameSdk.defaultSdk().pay(MainActivity.this, sdkParams);
                // Stored only after pay returns without throwing, so a failed call leaves the
                // earlier request as the target of later order events; the catch answers the
                // current request with "0" and code -1.
                this.payConnectBean = connectionBean;
            } catch (Exception e) {
                e.printStackTrace();
                mJConnectN.modoPayStatus(connectionBean, "0", -1, "charge failed - Exception: " + e.toString() + "\n");
            }
        }
    }

    /**
     * 按参数名升序拼接 key=value，末尾拼接 appKey，去掉 & 后取小写 MD5
     */
    private static String sign(Map<String, String> map, String appKey) {
        // 参数名按照升序排序
        Map<String, String> pm = new TreeMap<>(map);
        // Keys come out in ascending order from the TreeMap. Only null values are left out; an
        // empty value still adds "key=". Example: {b=2, a=1, sign=x} with appKey K builds
        // "a=1b=2K" before hashing.
        StringBuilder sb = new StringBuilder(1024);
        for (Map.Entry<String, String> entry : pm.entrySet()) {
            // 只拼接非空参数值
            // sign signType 不参与签名
            if (!"sign".equals(entry.getKey()) && !"signType".equals(entry.getKey())) {
                if (entry.getValue() != null) {
                    sb.append(entry.getKey()).append("=").append(entry.getValue());
                }
            }
        }
        sb.append(appKey);
        // Every & in the joined text is removed, including any inside keys, values or the appKey,
        // before the lowercase MD5 is taken.
        String signStr = sb.toString().replaceAll("&", "");
        return MD5Util.md5(signStr).toLowerCase();
    }


    /**
     * Logs four order fields in one line; the StringBuilder becomes text through string
     * concatenation. A null order logs nothing.
     */
    private void dumpOrderInfo(OrderInfo orderInfo) {
        if (orderInfo != null) {
            Log.i(TAG, "callback orderInfo = " + new StringBuilder()
                    .append(String.format("'orderId':'%s'", orderInfo.getOrderId()))
                    .append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()))
                    .append(String.format("'payWay':'%s'", orderInfo.getPayWay()))
                    .append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()))
            );
        }
    }

    /**
     * Pads a version part on the left to three digits: "0" becomes "000" and "12" becomes "012".
     * Parts of three or more characters come back unchanged, and an empty part stays empty.
     */
    private String getVersionNum(String part) {
        switch (part.length()) {
            case 1:
                part = "00" + part;
                break;
            case 2:
                part = "0" + part;
                break;
        }
        return part;
    }

    SDKEventReceiver receiver = new SDKEventReceiver() {
        @Subscribe(event = 1)
        private void onInitSucc() {
            if (mInitConnectionBean != null) {
                // Replies only when the game has already sent its init request; otherwise the
                // event is dropped.
                mJConnectN.initCallback(mInitConnectionBean, mUrl);
            }
        }

        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            Toast.makeText(MainActivity.this, "init failed", Toast.LENGTH_SHORT).show();
            if (mInitConnectionBean != null) {
                mJConnectN.initCallbackFail(mInitConnectionBean, -1, msg, mUrl);
            }
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            Userinfo userinfo = new Userinfo(sid);
            // mLoginConnnectionBean is set by the login callback before modoLogin runs, so the
            // session id goes to the latest login request.
            mJConnectN.loginSuccess(mLoginConnnectionBean, userinfo);
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
            mJConnectN.loginFail();
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
            // Ends this instance and starts a new MainActivity, which repeats the startup path
            // from onCreate.
            finish();
            Intent it=new Intent(MainActivity.this,MainActivity.class);
            startActivity(it);

        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
            Toast.makeText(MainActivity.this, "logout failed", Toast.LENGTH_SHORT).show();
        }

        @Subscribe(event = 23)
        private void onAccountSwitchRequest(String msg) throws AliLackActivityException, AliNotInitException {
            UCGameSdk.defaultSdk().logout(MainActivity.this,null);
        }

        @Subscribe(event = 15)
        private void onExit(String msg) {
            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
            // Ends the process straight away, without finishing the activity or running onDestroy.
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String msg) {
            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            dumpOrderInfo(orderInfo);
            if (orderInfo != null) {
                // A created order is reported to the game as a successful payment with code 0; a
                // null order, or no stored request, sends nothing.
                if (payConnectBean != null) {
                    mJConnectN.modoPayStatus(payConnectBean, "1", 0, "pay success");
                }

            }
            Log.i(TAG, "pay succ");
        }

        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            dumpOrderInfo(orderInfo);
            if (orderInfo != null) {
                if (payConnectBean != null) {
                    // Closing the pay page reports "0" with code 1 to the stored pay request.
                    mJConnectN.modoPayStatus(payConnectBean, "0", 1, "pay cancel");
                }

            }
            Log.i(TAG, "页面关闭");
        }
    };

    /**
     * Fallback order: stored id, then IMEI, then device id, then a generated UUID. The result is
     * written back on every call, so the first value found stays fixed for all later calls.
     */
    private String getOrCreateDeviceId() {
        String uuid = SPUtil.getInstance(this).getString("deviceId");
        if (TextUtils.isEmpty(uuid)) {
            uuid = CommonUtil.getIMEI(MainActivity.this);
            if (TextUtils.isEmpty(uuid)) {
                uuid = CommonUtil.getDeviceId(MainActivity.this);
                if (TextUtils.isEmpty(uuid)) {
                    uuid = CommonUtil.getMyUUID();
                }
            }
        }
        SPUtil.getInstance(this).putString("deviceId", uuid);
        return uuid;
    }

    /**
     * Bridge from JConnectN to the activity. Several calls are empty or only log. The rest either
     * answer their ConnectionBean at once or keep it for a later asynchronous reply.
     */
    private void setJCNCallback() {
        mJConnectN.setJCNCallback(new JConnectN.JConnectNCallback() {
            @Override
            public void accountLogin() {

            }

            @Override
            public void roleLogin(Long roleId, String roleName, String serverName, Long serverId, String gameId) {

            }

            @Override
            public void init(ConnectionBean connectionBean) {
                // Kept so the SDK init events can answer this request once ucSdkInit finishes.
                mInitConnectionBean = connectionBean;
                ucSdkInit();
            }

            @Override
            public void login(ConnectionBean connectionBean) {
                mLoginConnnectionBean = connectionBean;
                // isFirstLogin is set true in onCreate, so this calls the SDK at once; otherwise
                // the call is queued on mHandler with a 200 ms delay.
                if (isFirstLogin) {
                    modoLogin(mLoginConnnectionBean);
                } else {
                    Message message = Message.obtain();
                    message.what = MODO_LOGIN;
                    message.obj = connectionBean;
                    mHandler.sendMessageDelayed(message, DELAY_LOGIN_TIME);
                }
            }

            @Override
            public void certification(ConnectionBean connectionBean) {

            }

            @Override
            public void loginSuc() {
                LogUtil.i(TAG, "调用loginSuc");
            }

            @Override
            public void loginFail(String errorStr) {
                LogUtil.i(TAG, "mainactivity 登录失败:" + errorStr);
            }

            @Override
            public void costPay(ConnectionBean connectionBean, int payAmount) {

            }

            @Override
            public void pay(ConnectionBean connectionBean, PayBean data) {
                charge(connectionBean,  data);
            }

            @Override
            public void doJsReady(ConnectionBean connectionBean) {
                LogUtil.i(TAG, "调用doJsReady");
                String versionName = "1.0.9";
                String[] split = versionName.split("\\.");
                // Example: "1.0.9" splits into "1", "0" and "9" and joins as "1" + "000" + "009" =
                // "1000009", so clientVersion becomes 1000009. The value 1001001 is used only if
                // parsing fails.
                String joined = split[0] + getVersionNum(split[1]) + getVersionNum(split[2]);
                int clientVersion = 1001001;
                try {
                    clientVersion = Integer.parseInt(joined);
                } catch (Exception e) {
                    clientVersion = 1001001;
                }
                // The feature names sent to the game in doJsReadyCallback, next to the version
                // values and language settings below.
                List<String> clientFunctions = Arrays.asList("share", "evaluate", "custService"
                        , "bindPhone", "androidBtnBack", "invite", "screenShot", "setLang", "setGameArea", "playVideo", "bindAccount", "appAgreement", "saveImageToLocal", "enterFanPage", "loadVideo", "clearResCache", "setVolume", "sdkOnEvent","notifyAuth","probe","gameVideo");
                String systemLanguage = CommonUtil.getSysLanguage(MainActivity.this);
                String languageCache = SPUtil.getInstance(MainActivity.this).getString("LANGUAGE_CACHE");
                // Sends the version text, a fixed 10, the numeric version, the system language,
                // the cached language choice and a second fixed version text.
                mJConnectN.doJsReadyCallback(connectionBean, "1.0.9", 10, clientVersion, systemLanguage, languageCache, "0.1.14", clientFunctions);
            }

            @Override
            public void runProgress(int progress, int total, String text, String tips) {
                LogUtil.i(TAG, "调用runProgress");
            }

            @Override
            public void roleCreate(Long roleId, String roleName, String serverName, Long serverId) {
                LogUtil.i(TAG, "调用roleCreate");
            }

            @Override
            public void roleLevelUp(String roleId, String roleLevel, Long serverId) {
                LogUtil.i(TAG, "调用roleLevelUp");
            }

            @Override
            public void gotoBonbon(ConnectionBean connectionBean, PackNameBean packNameBean) {
                // A missing bean shows a toast and still answers "0", so the request always gets a
                // reply.
                if (packNameBean != null) {
                    OpenApp(connectionBean, packNameBean.packageName);
                } else {
                    ToastUtil.showMsg(MainActivity.this, "未传参数");
                    mJConnectN.modoStatusCallback(connectionBean, "0");
                }

            }

            @Override
            public void gotoBonbonWeb(ConnectionBean connectionBean, UrlBean urlBean) {
                if (urlBean != null) {
                    // Opens the page straight in a browser; the market step of OpenMarket is not
                    // used on this path.
                    OpenWebUrl(connectionBean, urlBean.url);
                } else {
                    ToastUtil.showMsg(MainActivity.this, "未传参数");
                    mJConnectN.modoStatusCallback(connectionBean, "0");
                }
            }

            @Override
            public void closeLoading() {
                LogUtil.i(TAG, "调用closeLoading");
            }

            @Override
            public void checkBonbonPackage(ConnectionBean connectionBean, PackNameBean packNameBean) {
                boolean isInstall = false;
                if (packNameBean != null) {
                    // Reports only whether the package is installed; nothing is launched.
                    isInstall = CheckPag.checkApkExist(MainActivity.this, packNameBean.packageName);
                    mJConnectN.modoStatusCallback(connectionBean, isInstall ? "1" : "0");
                } else {
                    ToastUtil.showMsg(MainActivity.this, "未传参数");
                    mJConnectN.modoStatusCallback(connectionBean, "0");
                }

            }

            @Override
            public void modoScore(ConnectionBean connectionBean) {

            }

            @Override
            public void report(ConnectionBean connectionBean, int eventType, String eventModule, int userId, String roleId, int serverId, String extra) {

            }

            @Override
            public void reloadGame() {
                // Finishes and starts a new instance. isFirstLoad is static and stays false, so in
                // the new instance agreement results take the in-game reply path.
                finish();
                startActivity(new Intent(MainActivity.this, MainActivity.class));
            }

            @Override
            public void exitGame() {
                LogUtil.i(TAG, "调用exitGame");
            }

            @Override
            public void requestSdk() {
                // Resending is allowed only once permissionCheck has run or a permission answer
                // has arrived.
                if (isCheckPermission) {
                    requestData();
                }
            }

            @Override
            public void modoLoadGameVideo(ConnectionBean connectionBean, ModoPlayGameVideoBean modoPlayGameVideoBean) {
                mPlayGameVideoConnectionBean = connectionBean;
                // Keeps the path for downloadVideoFile and modoPlayGameVideo. An asset named
                // "game" plus the path counts as bundled; for example, path "/v/a.mp4" checks
                // asset "game/v/a.mp4".
                beanPath = modoPlayGameVideoBean.path;
                isResExists = isAssetsFileExists("game" + beanPath);
                Log.d("MainActivitt", "beanPath == " + mGameDomain + beanPath);
                // The URL is the engine domain plus the path, so initEgret must already have set
                // mGameDomain.
                isNetworkFileExists(connectionBean, mGameDomain + beanPath);
            }

            @Override
            public void modoPlayGameVideo(ConnectionBean connectionBean, ModoPlayGameVideoBean modoPlayGameVideoBean) {
                mPlayGameVideoConnectionBean = connectionBean;
                beanPath = modoPlayGameVideoBean.path;
                // Opens the player with the existence flags left by the last load call; before any
                // load call they are all true. onActivityResult forwards results for request code
                // 0x4101 to mPlayGameVideoConnectionBean.
                PlayGameVideoActivity.open(MainActivity.this, isResExists, isNetworkExists, isSdExists, beanPath);
            }

            @Override
            public void initEngine(NativeConfigBean nativeConfigBean, String url) {
                initEgret(nativeConfigBean, url);
            }

            @Override
            public void showConversation(String url) {
                String channelUserId;
                try {
                    // Gson turns the string into a quoted JSON string with special characters
                    // escaped. The result is URL-encoded as UTF-8 and placed in the support page
                    // query. If encoding fails, an empty value is sent.
                    channelUserId = URLEncoder.encode(new Gson().toJson(url), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    channelUserId = "";
                }
                String contactUs = "https://support.example/customer/to/page?data=" + channelUserId;
                WebviewActivity.open(MainActivity.this, contactUs);
            }

            @Override
            public void modoDisposeAccount(ConnectionBean connectionBean) {
                String agreementUrl = null;
                if (mInitBean != null) {
                    if (mInitBean.data != null) {
                        agreementUrl = mInitBean.data.disposeAccountAgreementUrl;
                    }
                }
                // The dialog is built once with the first agreement URL and then reused; its
                // listener is replaced on every call.
                if (cancelAgreementDialog == null) {
                    cancelAgreementDialog = new CancelAgreementDialog(mContext, agreementUrl);
                }
                //显示账号注销协议弹窗
                if (!cancelAgreementDialog.isShowing()) {
                    cancelAgreementDialog.show();
                }
                cancelAgreementDialog.setAgreementListener(new CancelAgreementDialog.AgreementListener() {
                    @Override
                    public void onAgreementCancel(View view) {
                        cancelAgreementDialog.dismiss();
                    }

                    @Override
                    public void onAgreementcConfirm(View view) {
                        cancelAgreementDialog.dismiss();
                        CancellationDialog cancellationDialog = new CancellationDialog(mContext);
                        cancellationDialog.setMessage(getResources().getString(R.string.cancellation_explian))
                                .setTitle("账号注销").setConfirmButton("确认注销", view1 -> {
                                    if (mJConnectN != null) {
                                        // The game hears "1" as soon as the user confirms, before
                                        // the success notice is dismissed and the app restarts.
                                        mJConnectN.modoStatusCallback(connectionBean, "1");
                                    }
                                    cancellationDialog.dismiss();
                                    CancellationDialog dialog = new CancellationDialog(mContext);
                                    dialog.setTitle("账号注销")
                                            .setMessage(getResources().getString(R.string.cancellation_suc_explian))
                                            .setCancelButton("确定", view2 -> {
                                                dialog.dismiss();
                                                finish();
                                                // The activity is finished first; restartApp then
                                                // starts the launcher activity again with CLEAR_TOP.
                                                restartApp(MainActivity.this);
                                            }).setConfirmBtnGone().show();
                                }).setCancelButton("取消", view12 -> {
                                    cancellationDialog.dismiss();
                                    if (mJConnectN != null) {
                                        mJConnectN.modoStatusCallback(connectionBean, "0");
                                    }
                                }).show();
                    }
                });
            }

            @Override
            public void modoCancellation(ConnectionBean connectionBean, CancellationProtectionBean cancellationProtectionBean) {
                // isDispose 1 shows a grace notice with the dispose time appended, and only "继续登录"
                // replies "1". isDispose 0 shows an already-disposed notice. Closing either dialog
                // finishes the activity without a reply, and any other value shows nothing at all.
                if (cancellationProtectionBean.isDispose == 1) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(getResources().getString(R.string.cancellation_protection_explian)).append(cancellationProtectionBean.disposeTime);
                    CancellationDialog protectionDialog = new CancellationDialog(mContext);
                    protectionDialog.setTitle("温馨提示").setMessage(sb.toString()).setCancelButton("关闭", view -> {
                        protectionDialog.dismiss();
                        finish();
                    }).setConfirmButton("继续登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mJConnectN != null) {
                                mJConnectN.modoStatusCallback(connectionBean, "1");
                            }
                            protectionDialog.dismiss();
                        }
                    }).show();
                } else if (cancellationProtectionBean.isDispose == 0) {
                    CancellationDialog dialog = new CancellationDialog(mContext);
                    dialog.setTitle("温馨提示").setMessage(getResources().getString(R.string.cancellationed_explian))
                            .setCancelButton("关闭", view -> {
                                dialog.dismiss();
                                finish();
                            }).setConfirmBtnGone().show();
                }
            }

            @Override
            public void modoQueryAppAgreement(ConnectionBean connectionBean) {
                // Replies "1" when the saved flag is set and "-1" otherwise, with the agreement
                // text in both cases.
                boolean isAgreePolicy = SPUtil.getInstance(mContext).getBoolean("isAgreePolicy");
                if (isAgreePolicy) {
                    if (mJConnectN != null) {
                        mJConnectN.modoQueryCallback(connectionBean, "1", getBaseContext().getResources().getString(R.string.agree_text));
                    }
                } else {
                    if (mJConnectN != null) {
                        mJConnectN.modoQueryCallback(connectionBean, "-1", getBaseContext().getResources().getString(R.string.agree_text));
                    }
                }
            }

            @Override
            public void modoShowAppAgreement(ConnectionBean connectionBean, ShowAppAgreementBean showAgreementBean) {
                mAgreementConnnectionBean = connectionBean;
                if (showAgreementBean != null) {
                    boolean isShowBtn = showAgreementBean.getShowAgreeBtn() == 1;
                    // Example: showAgreeBtn 1 stores false, so a query reports "-1" until the user
                    // agrees in PolicyActivity; any other value stores true.
                    SPUtil.getInstance(MainActivity.this).putBoolean("isAgreePolicy", !isShowBtn);
                }
                if (mInitBean != null) {
                    if (mInitBean.data != null) {
                        if (biReport != null) {
                            biReport.AppAgreementReport(MainActivity.this, false, "show");
                        }
                        String agreementUrl = mInitBean.data.agreementUrl;
                        Intent intent = new Intent(MainActivity.this, PolicyActivity.class);
                        intent.putExtra("agreement_url", agreementUrl);
                        if (showAgreementBean != null) {
                            intent.putExtra("show_agreebtn", showAgreementBean.getShowAgreeBtn());
                        }
                        // Uses the same request code as the startup page. isFirstLoad is false by
                        // now, so onActivityResult answers mAgreementConnnectionBean. Without init
                        // data, no page opens and no reply is sent.
                        startActivityForResult(intent, 0x1300);
                    }
                }
            }

            @Override
            public void modoAgreeAppAgreement(ConnectionBean connectionBean, Integer showAgreeBtn) {
                // Values 1 and 0 set the saved flag, other values leave it unchanged, and "1" is
                // replied in every case.
                if (showAgreeBtn == 1) {
                    SPUtil.getInstance(mContext).putBoolean("isAgreePolicy", true);
                } else if (showAgreeBtn == 0) {
                    SPUtil.getInstance(mContext).putBoolean("isAgreePolicy", false);
                }
                if (mJConnectN != null) {
                    mJConnectN.modoStatusCallback(connectionBean, "1");
                }
            }

            @Override
            public void accountCreate(String account) {
                LogUtil.i(TAG, "调用accountCreate");
            }

            @Override
            public void onJSError(String msg) {

            }

            @Override
            public void playVideo(ConnectionBean connectionBean, Integer errCode, String msg) {

            }

            @Override
            public void playVideoErr(ConnectionBean connectionBean, Integer errCode, String msg) {

            }

            @Override
            public void share(ConnectionBean connectionBean, Integer errCode, String msg) {

            }

            @Override
            public void modoSaveImgToLocal(ConnectionBean connectionBean, String url) {
                // Two asynchronous steps: decode the string into a bitmap, then save it to the
                // gallery. "1" is sent only when both succeed; a failure in either step sends "0".
                new StringToBitMap().stringtoBitmap(url, new StringToBitMap.StringToBitmapCallbace() {
                    @Override
                    public void success(Bitmap bitmap) {
                        new SavePhotoUtil().saveToSystemGallery(MainActivity.this, bitmap, new SavePhotoUtil.SaveToSystemCallback() {
                            @Override
                            public void success() {
                                if (mJConnectN != null) {
                                    mJConnectN.savePhotoCallback(connectionBean, "1");
                                }
                            }

                            @Override
                            public void fail() {
                                if (mJConnectN != null) {
                                    mJConnectN.savePhotoCallback(connectionBean, "0");
                                }
                            }
                        });
                    }

                    @Override
                    public void fail() {
                        if (mJConnectN != null) {
                            mJConnectN.savePhotoCallback(connectionBean, "0");
                        }
                    }
                });
            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void sdk2Adjust(String event) {

            }
        });
    }

    /**
     * Created on first use by modoDisposeAccount and kept for the life of the activity.
     */
    private CancelAgreementDialog cancelAgreementDialog;

    @Override
    protected void onPause() {
        super.onPause();
        // Engine pause and resume follow the activity lifecycle. nativeAndroid stays null until
        // initEgret runs, so before the game loads these calls do nothing.
        if (nativeAndroid != null) {
            nativeAndroid.pause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (nativeAndroid != null) {
            nativeAndroid.resume();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (nativeAndroid != null) {
            nativeAndroid.resume();
        }
    }

    /**
     * Marks the permission step as done, which also allows requestSdk to resend the init request,
     * then asks the runtime permissions. MainActivityPermissionCallback starts init once every
     * one has answered.
     */
    private void permissionCheck() {
        isCheckPermission = true;
        // Two permissions are asked, so the callback runs init after the second answer arrives.
        String[] needPermissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        checkPermissions(needPermissions, new MainActivityPermissionCallback(this, needPermissions));
    }

    @Override
    protected void onActivityResult(int RequestCode, int ResultCode, Intent data) {
        super.onActivityResult(RequestCode, ResultCode, data);
        Log.d("MainActivity", "onActivityResult(" + RequestCode + "," + ResultCode + "," + data);

        // 0x1300 is the agreement page, started both during startup and by modoShowAppAgreement.
        // The static isFirstLoad tells the two apart: doRequestPermission clears it, and it stays
        // false for later instances in the same process.
        if (RequestCode == 0x1300) {
            //同意隐私条款
            if (ResultCode == Activity.RESULT_OK) {
                if (isFirstLoad) {
                    if (biReport != null) {
                        biReport.AppAgreementReport(this, FirstStartUtil.getFirstStart(this), "agree");
                    }
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean("userAgreementResult", true);
                    // Stored so that later launches skip the page and go straight to
                    // doRequestPermission in requestData.
                    edit.apply();
                    doRequestPermission();
                } else {
                    if (mJConnectN != null) {
                        if (biReport != null) {
                            biReport.AppAgreementReport(this, false, "agree");
                        }
                        SPUtil.getInstance(mContext).putBoolean("isAgreePolicy", true);
                        mJConnectN.modoStatusCallback(mAgreementConnnectionBean, "1");
                    }
                }
            } else if (ResultCode == Activity.RESULT_CANCELED) {
                // Refusing during startup ends the process, so the app cannot continue without the
                // agreement.
                if (isFirstLoad) {
                    if (biReport != null) {
                        biReport.AppAgreementReport(this, FirstStartUtil.getFirstStart(this), "refuse");
                    }
                    //不同意隐私条款,退出应用
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    if (mJConnectN != null) {
                        if (biReport != null) {
                            biReport.AppAgreementReport(this, false, "refuse");
                        }
                        // Sends "-1" to the game; isAgreePolicy keeps the value that
                        // modoShowAppAgreement stored before opening the page.
                        mJConnectN.modoStatusCallback(mAgreementConnnectionBean, "-1");
                    }
                }

            }

        }
        // Any result code is forwarded as text, for example "-1" for RESULT_OK and "0" for
        // RESULT_CANCELED.
        if (RequestCode == 0x4101) {
            if (mPlayGameVideoConnectionBean != null) {
                if (mJConnectN != null) {
                    mJConnectN.modoPlayGameVideoCallback(mPlayGameVideoConnectionBean, String.valueOf(ResultCode));
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press goes to the SDK exit flow, and it is consumed;
        // repeats from a held key fall to default handling. Exit confirm and cancel arrive as
        // receiver events.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            try {
                UCGameSdk.defaultSdk().exit(this, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, and the field is then cleared.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
        receiver = null;

        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideNavigationBar();
        }
    }


    /**
     * Sets immersive sticky fullscreen and sets it again whenever the system reports that the
     * fullscreen flag was cleared. It runs on every focus gain, and each run replaces the
     * listener.
     */
    private void hideNavigationBar() {
        //隐藏虚拟导航栏
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
    }

    /**
     * 下载启动页
     */
    private void downLoadPage(String url) {
        // Without an external files directory, nothing is downloaded and the bundled image keeps
        // being used.
        if (SAVE_LOADPAGE_PATH == null) {
            return;
        }
        // This File is the save directory itself, not the image; the download below writes
        // LOADPAGE_IMAGE_NAME into that directory.
        File file = new File(SAVE_LOADPAGE_PATH);
        if (file.exists()) {
            file.delete();
        }
        StringBuilder load_url = new StringBuilder(url);
        // The final URL is the server value followed by "zh_640x1386.jpg"; for example, a value
        // ending in "/p/" becomes ".../p/zh_640x1386.jpg".
        load_url.append("zh_");
        load_url.append("640x1386.jpg");
        Log.i("download_url_sb", "------>" + load_url.toString());
        // Up to 3 threads and 2 retries. Progress is sampled every 500 ms and delivered on the
        // main thread.
        RxDownload.getInstance(mContext)
                .maxThread(3)
                .maxRetryCount(2)
                .download(load_url.toString(), LOADPAGE_IMAGE_NAME, file.getAbsolutePath())
                .subscribeOn(Schedulers.io())
                .sample(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DownloadStatus>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(DownloadStatus value) {
                        LogUtil.e(TAG, "下载进度：" + value.getPercent());
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(TAG, "下载失败：" + e.getMessage());
                        SPUtil.getInstance(mContext).putString(LOADPAGE_SP_KEY, "");
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.e(TAG, "下载完成：");
                        // The URL is saved only on completion, so a failed download is retried on
                        // the next launch. The new image appears from the next launch, when
                        // findView loads it.
                        SPUtil.getInstance(mContext).putString(LOADPAGE_SP_KEY, url);
                        Utils.dispose(disposable);
                    }
                });
    }

    /**
     * 显示启动页
     */
    private void showLoadingImg(File image) {
        // Memory and disk caches are skipped, so a replaced file with the same name is always read
        // fresh.
        Glide.with(mContext)
                .load(image)
                .apply(new RequestOptions()
                        .dontAnimate()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(mLoadingIv);

    }

    /**
     * Brings the result of isNetworkFileExists back to the main thread. Message what 1 carries the
     * request and starts downloadVideoFile while the file still counts as present online.
     */
    @SuppressLint("HandlerLeak")
    Handler mDownloadHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ConnectionBean msgBean = (ConnectionBean) msg.obj;
                    if (isNetworkExists) {
                        Log.d("TAG", "isLocalExists4=" + isNetworkExists);
                        downloadVideoFile(msgBean, beanPath);
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * Existence flags shared by the video calls: isResExists is set on the calling thread,
     * isNetworkExists by the check thread and isSdExists by downloadVideoFile. They start true and
     * keep the values of the last load.
     */
    private boolean isResExists = true;
    private boolean isNetworkExists = true;
    private boolean isSdExists = true;
    private String beanPath = "";
    private ConnectionBean mPlayGameVideoConnectionBean;

    /**
     * 解析url，获取文件名
     */
    private String getFileName(String url) {
        // Text after the last slash, or the whole string when there is none; for example,
        // "a/b/c.mp4" gives "c.mp4".
        return url.substring(url.lastIndexOf("/") + 1);
    }


    /**
     * 下载游戏引导视频文件
     */
    private void downloadVideoFile(ConnectionBean connectionBean, String beanPath) {
        String downLoad_url = mGameDomain + beanPath;
        String path = PreloadUtil.preloadPath + mGameDomain.replace("://", "/") + beanPath;
        String filePath = path.replace(getFileName(path), "");//文件的存放路径
        File file = new File(path);
        // beanPath comes from the game, so a path with ".." could resolve outside the domain
        // folder. Such a path is answered with "0", and nothing is downloaded.
        if (!isInsideDir(new File(PreloadUtil.preloadPath + mGameDomain.replace("://", "/")), file)) {
            if (mJConnectN != null) {
                mJConnectN.modoLoadGameVideoCallback(connectionBean, "0");
            }
            return;
        }
        if (file.exists()) {
            isSdExists = true;
        } else {
            isSdExists = false;
            // Runs on a plain thread and writes a ".tmp" file first, so a partly written file
            // never sits at the final path.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isFileRenameTo = false;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    HttpURLConnection con = null;
                    try {
                        // 先下载到临时文件，完成后再改名
                        File renameFile = FileUtil.recreateFile(file.getPath() + ".tmp");
                        FileUtil.deleteFileIfExists(file.getPath());
                        URL url = new URL(downLoad_url);
                        con = (HttpURLConnection) url.openConnection();
                        long responseLength = con.getContentLength();
                        // Only an HTTP 200 response writes the body and reaches the rename. Any
                        // other status leaves the video's own path empty.
                        if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            is = con.getInputStream();
                            fos = new FileOutputStream(renameFile, true);
                            int len;
                            byte[] buf = new byte[4096];
                            long total = 0;
                            while ((len = is.read(buf)) != -1) {
                                total += len;
                                long progress = total * 100 / responseLength;
                                fos.write(buf, 0, len);
                            }
                            // The rename moves the temp file into place. If it fails, the temp
                            // file stays behind and the final path stays empty.
                            isFileRenameTo = renameFile.renameTo(file);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                            if (is != null) {
                                is.close();
                            }
                            if (con != null) {
                                con.disconnect();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (isFileRenameTo) {
                        LogUtil.e(TAG, "下载完成");
                        FileUtil.copyFile(path + ".tmp", path);
                        FileUtil.deleteFileIfExists(path + ".tmp");
                    }
                }
            }).start();
        }
        // Sent right away, without waiting for the download thread, and based on the latest online
        // check.
        if (mJConnectN != null) {
            mJConnectN.modoLoadGameVideoCallback(connectionBean, isNetworkExists ? "1" : "0");
        }
    }


    /**
     * Canonical paths resolve ".." and links before the comparison. The separator added to the
     * base keeps a sibling such as "/base2/x" from matching the base "/base". An I/O error counts
     * as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 判断网络文件是否存在
     */
    private void isNetworkFileExists(ConnectionBean connectionBean, String fileUrl) {
        // A bundled asset gets "1" at once. Otherwise a background GET looks for HTTP 200: success
        // passes the request to mDownloadHandler, which starts the download and its reply, while
        // any other status or an exception replies "0" from the background thread.
        if (!isResExists) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(fileUrl).get().build();
                    Response response;
                    try {
                        response = client.newCall(request).execute();
                        // Closing before reading the status is fine, because OkHttp keeps the code
                        // on the Response object.
                        response.close();
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            isNetworkExists = true;
                        } else {
                            isNetworkExists = false;
                        }
                        if (isNetworkExists) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = connectionBean;
                            mDownloadHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isNetworkExists = false;
                    }
                    if (!isNetworkExists) {
                        if (mJConnectN != null) {
                            mJConnectN.modoLoadGameVideoCallback(connectionBean, "0");
                        }
                    }
                    Log.d("TAG", "isLocalExists3=" + isNetworkExists);
                }
            }).start();
        } else {
            //assets中有视频资源
            if (mJConnectN != null) {
                mJConnectN.modoLoadGameVideoCallback(connectionBean, "1");
            }
        }

    }

    /**
     * 判断assets文件是否存在
     */
    private boolean isAssetsFileExists(String filename) {
        // Opens the asset only to test for it and closes it right away; any IOException, including
        // file not found, counts as absent.
        try {
            getAssets().open(filename).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Starts the app's launcher activity with CLEAR_TOP; with no package manager or no launch
     * intent, nothing happens.
     */
    public static void restartApp(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return;
        }
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
