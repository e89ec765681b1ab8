/*
 * Drives MainActivity's JavaScript bridge from the game's side. Each test resets static state,
 * runs a first start with the agreement and every permission accepted, and waits for the engine.
 * It then sends func/callbackId messages through the engine's sendToNative interface and reads the
 * JSON answer that carries the same callbackId. SDK results are posted with Host.sdkEvent. The
 * received list is cleared between steps, so answer() waits for a new message instead of finding
 * the earlier one for that id.
 */
package com.lorriria.hsjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorriria.driverlibrary.util.ConsoleLogUtil;

import java.time.Duration;

import backend.Backend;
import cn.gundam.sdk.shell.open.OrderInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The game's calls through JConnectN, and the debug view. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // startEngine idles past the 3 s wait after init, until the nativeAndroid field is set.
        host = Host.firstStart(true).startEngine();
    }

    /**
     * Pay request template; %s fills accountId, and the pay test sends it empty to check that no
     * answer comes back.
     */
    private static final String PAY = "{\"accountId\":\"%s\",\"cpOrderId\":\"o1\",\"amount\":\"6.00\",\"sign\":\"s\"}";

    @Test
    public void initAnswersStatusAndGameUrlOrTheSdkFailure() throws Exception {
        // init answers status 1 with the game URL under the backend base. After the SDK event with
        // code 2, the same callbackId is answered again with code -1 and the event's message.
        String id = host.send("init", null);
        JsonObject answer = host.answer(id);
        assertEquals("1", Host.status(answer));
        assertEquals(Backend.BASE + "game/index.html", answer.get("url").getAsString());
        // Clearing received makes the next answer() wait for a message sent after this point.
        host.engine().received.clear();
        Host.sdkEvent(2, "no network");
        assertEquals("no network", host.answer(id).get("msg").getAsString());
        assertEquals(-1, host.answer(id).get("code").getAsInt());
    }

    @Test
    public void loginAnswersTheSessionIdAndANewIntentRepeatsIt() throws Exception {
        host.call("init", null);
        String id = host.send("login", null);
        assertEquals("1", Host.status(host.answer(id)));
        assertFalse(host.answer(id).get("sid").getAsString().isEmpty());
        host.engine().received.clear();
        // Event 5 answers the login id again with status 0 and shows its message as a toast. A new
        // intent then brings status 1 back within 200 ms of looper time.
        Host.sdkEvent(5, "login cancelled");
        assertEquals("0", Host.status(host.answer(id)));
        assertEquals("login cancelled", ShadowToast.getTextOfLatestToast());
        host.engine().received.clear();
        host.controller.newIntent(new Intent());
        Host.idle(Duration.ofMillis(200));
        assertEquals("1", Host.status(host.answer(id)));
    }

    @Test
    public void payIsUnpaidWithTheStandInAndPaidWhenTheSdkSaysSo() throws Exception {
        // Before init, pay answers code -1 at once.
        assertEquals("-1", host.call("pay", String.format(PAY, "a1")).get("code").getAsString());
        host.call("init", null);
        // The same pay id is answered twice: first status 0, code 1, then status 1, code 0 once
        // the OrderInfo event is posted.
        String id = host.send("pay", String.format(PAY, "a1"));
        JsonObject answer = host.answer(id);
        assertEquals("0", Host.status(answer));
        assertEquals(1, answer.get("code").getAsInt());
        assertEquals("pay cancel", answer.get("msg").getAsString());
        host.engine().received.clear();
        Host.sdkEvent(7, new OrderInfo("o1", 6f, 1, "test"));
        JsonObject paid = host.answer(id);
        assertEquals("1", Host.status(paid));
        assertEquals(0, paid.get("code").getAsInt());
        host.engine().received.clear();
        // With an empty accountId, nothing is received after 1 s of looper time, so the app sends
        // no answer at all.
        host.send("pay", String.format(PAY, ""));
        Host.idle(Duration.ofSeconds(1));
        assertTrue(host.engine().received.isEmpty());
    }

    @Test
    public void doJsReadyReportsVersionsLanguagesAndFunctions() {
        // appVersion and clientVersion must follow the build's version settings, and en-US is
        // Robolectric's default locale.
        JsonObject answer = host.call("doJsReady", null);
        assertEquals("1.0.9", answer.get("appVersion").getAsString());
        assertEquals(1000009, answer.get("clientVersion").getAsInt());
        assertEquals("en-US", answer.get("systemLanguage").getAsString());
        assertEquals("0.1.14", answer.get("sdkVersion").getAsString());
        assertTrue(answer.get("clientFunctions").toString().contains("\"setLang\""));
    }

    @Test
    public void setLangIsStoredAndDoJsReadyReportsIt() {
        // setLang stores the language, and a later doJsReady reports it as languageCache.
        assertEquals("1", Host.status(host.call("setLang", "{\"lang\":\"th\"}")));
        assertEquals("th", host.call("doJsReady", null).get("languageCache").getAsString());
    }

    /**
     * Registers a package and a launcher activity for it with the shadow PackageManager, so the
     * package counts as installed and has a launch intent.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(host.activity.getPackageManager()).installPackage(info);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        // An anonymous ResolveInfo whose initializer fills activityInfo; the activity name is the
        // package name plus .Main.
        shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(launch, new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = packageName;
            activityInfo.name = packageName + ".Main";
        }});
    }

    @Test
    public void gotoBonbonOpensAnInstalledApp() {
        install("com.example.bonbon");
        assertEquals("1", Host.status(host.call("gotoBonbon", "{\"packageName\":\"com.example.bonbon\"}")));
        assertEquals("com.example.bonbon", shadowOf(host.activity).getNextStartedActivity().getComponent().getPackageName());
        // A package that is not installed answers 0. A call with no data also answers 0 and shows
        // the toast text checked below.
        assertEquals("0", Host.status(host.call("gotoBonbon", "{\"packageName\":\"com.example.missing\"}")));
        assertEquals("0", Host.status(host.call("gotoBonbon", null)));
        assertEquals("未传参数", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gotoBonbonWebOpensTheBrowser() {
        assertEquals("1", Host.status(host.call("gotoBonbonWeb", "{\"url\":\"https://bonbon.example/\"}")));
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://bonbon.example/", intent.getDataString());
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // the same browser call now answers 0.
        shadowOf(host.activity.getApplication()).checkActivities(true);
        assertEquals("0", Host.status(host.call("gotoBonbonWeb", "{\"url\":\"https://bonbon.example/\"}")));
        assertEquals("0", Host.status(host.call("gotoBonbonWeb", null)));
    }

    @Test
    public void checkBonbonPackageTellsInstalledFromMissing() {
        install("com.example.bonbon");
        assertEquals("1", Host.status(host.call("checkBonbonPackage", "{\"packageName\":\"com.example.bonbon\"}")));
        assertEquals("0", Host.status(host.call("checkBonbonPackage", "{\"packageName\":\"com.example.missing\"}")));
        assertEquals("0", Host.status(host.call("checkBonbonPackage", null)));
    }

    @Test
    public void runProgressShowsAndCloseLoadingHides() {
        // send is enough here, because these calls are checked through the views and not through
        // answers. The bar takes progress 40, tips fills tips_tv, and closeLoading hides the
        // loading view.
        host.send("runProgress", "{\"progress\":40,\"total\":100,\"text\":\"40%\",\"tips\":\"loading map\"}");
        assertEquals(40, ((ProgressBar) host.activity.findViewById(R.id.progress_pb)).getProgress());
        assertEquals("loading map", ((TextView) host.activity.findViewById(R.id.tips_tv)).getText().toString());
        host.send("closeLoading", null);
        assertEquals(View.GONE, host.activity.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    public void reloadGameStartsTheActivityAfresh() {
        // Clears the activities queued during start-up, so the next started one is the relaunch.
        shadowOf(host.activity).clearNextStartedActivities();
        host.send("reloadGame", null);
        assertTrue(host.activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void requestSdkAsksTheInitDataAgainAndAnswersIt() {
        // requestSdk answers with the init data nested under initData, carrying the same game URL
        // that init gives.
        String id = host.send("requestSdk", null);
        JsonObject answer = host.answer(id);
        assertEquals(Backend.BASE + "game/index.html", answer.getAsJsonObject("initData").get("url").getAsString());
    }

    @Test
    public void loggedOrEmptyCallsReachTheAppAndUnknownOnesGoToOnError() {
        // All of these functions get the same payload, and none of them may log an unknown
        // message.
        for (String func : new String[] {"accountLogin", "roleLogin", "certification", "costPay", "roleCreate", "roleLevelUp",
                "modoScore", "report", "exitGame", "accountCreate", "onJSError", "playVideo", "playVideoErr", "share", "sdk2Adjust"}) {
            host.send(func, "{\"roleId\":1,\"serverId\":2,\"payAmount\":6,\"errCode\":0,\"msg\":\"m\"}");
        }
        assertFalse(ConsoleLogUtil.getLines().contains("unknown message"));
        host.send("noSuchCall", null);
        // A raw string that is not JSON goes straight into sendToNative, without send(), to check
        // that it also ends in the unknown-message log.
        host.engine().interfaces.get("sendToNative").callback("not json");
        // Idling runs the handling that was posted to the main looper before the log is read.
        Host.idle(Duration.ZERO);
        assertTrue(ConsoleLogUtil.getLines().contains("unknown message: {\"func\":\"noSuchCall\""));
        assertTrue(ConsoleLogUtil.getLines().contains("unknown message: not json"));
    }

    @Test
    public void debugViewShowsTheVersionAndTheConsole() {
        // tv_memory starts as the version name with a v in front. After console_btn is tapped, it
        // must contain the label asserted below followed by the backend base.
        TextView debug = host.activity.findViewById(R.id.tv_memory);
        assertEquals("v1.0.9", debug.getText().toString());
        host.activity.findViewById(R.id.console_btn).performClick();
        assertTrue(debug.getText().toString().contains("加载的地址：" + Backend.BASE));
    }
}
