/*
 * Robolectric tests that launch the app's start-up activity through the Host helper and check what
 * it does against the local Backend stub, the stubbed UC SDK and the stubbed Egret engine. Each
 * test starts from Host.reset(), builds one or more activities, and then checks effects that can
 * be seen from outside: window flags, loading images, SDK receiver registration, requests logged
 * in Backend.requests, shared preferences, toasts, process kills and started activities. SDK
 * callbacks are injected by event number with Host.sdkEvent, and Host.idle runs pending
 * main-looper work before the assertions that depend on it.
 */
package com.lorriria.hsjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorriria.driverlibrary.util.SPUtil;
import com.lorriria.driverlibrary.util.Session0Util;

import java.io.File;
import java.util.List;

import backend.Backend;
import cn.uc.gamesdk.UCGameSdk;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Start-up, SDK events and keys. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * Backend.requests and Backend.initStatus are static and shared by every test in the run, and
     * initRequest counts /init requests from index 0, so each test relies on this reset.
     */
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /**
     * Gives the (n+1)th logged /init request as "path body". It waits until more than n exist
     * before skipping n of them: for example, initRequest(1) waits for two and returns the second.
     */
    private static String initRequest(int n) {
        Host.waitFor(() -> Backend.requests.stream().filter(r -> r.startsWith("/init")).count() > n);
        return Backend.requests.stream().filter(r -> r.startsWith("/init")).skip(n).findFirst().get();
    }

    /**
     * Backend URL-decodes each body before logging it, so the match is made against plain
     * "action=..." text.
     */
    private static boolean reported(String action) {
        return Backend.requests.stream().anyMatch(r -> r.startsWith("/report") && r.contains("action=" + action));
    }

    @Test
    public void launchIsFullScreenShowsBundledImageRegistersAndSendsInit() {
        Host host = new Host();
        assertTrue((host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ImageView image = host.activity.findViewById(R.id.loading_iv);
        // getCreatedFromResId shows the drawable was built from the bundled mipmap and not from a
        // downloaded file.
        assertEquals(R.mipmap.loading_bg, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Host.get reads the private receivers list of the UCGameSdk stub singleton, so this
        // passes only if the activity registered its receiver there.
        assertTrue(((List<?>) Host.get(UCGameSdk.class, UCGameSdk.defaultSdk(), "receivers")).contains(host.activity.receiver));
        String init = initRequest(0);
        assertTrue(init, init.contains("deviceId=xsdgj") && init.contains("session=" + Session0Util.getInstance().getSessionRandom()));
    }

    @Test
    public void agreeingStoresTheResultReportsAndGoesOn() {
        Host host = new Host();
        host.agreement(true);
        // A permission request appearing shows that agreeing moved on to the permission step.
        Host.waitFor(() -> shadowOf(host.activity).getLastRequestedPermission() != null);
        assertTrue(host.activity.getSharedPreferences("userAgreementResult", 0).getBoolean("userAgreementResult", false));
        Host.waitFor(() -> reported("show") && reported("agree"));
    }

    @Test
    public void refusingTheAgreementEndsTheApp() {
        Host host = new Host();
        host.agreement(false);
        // This is checked right after agreement(false) with no waiting, so the kill must happen at
        // once. Only the report is awaited.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Host.waitFor(() -> reported("refuse"));
    }

    @Test
    public void everyPermissionAnswerCountsADenialTooThenInit() {
        Host host = Host.firstStart(false);
        assertEquals(2, host.activity.requestPermissionCount);
        assertFalse(host.activity.isHaveWriteExtPermisson);
        host.startEngine();
    }

    @Test
    public void engineStartsWithTheGameUrlAndNativeConfigAndShows() {
        Host host = Host.firstStart(true);
        // Even after 2900 ms of idle time no engine exists, so the engine here appears only
        // through startEngine().
        Host.idle(java.time.Duration.ofMillis(2900));
        assertNull(host.engine());
        host.startEngine();
        assertEquals(Backend.BASE + "game/index.html", host.engine().url);
        assertEquals(30, host.engine().config.fpsLogTime);
        assertEquals(host.activity.getExternalFilesDir(null) + "/", host.engine().config.preloadPath);
        assertTrue(host.engine().getRootFrameLayout().isShown());
    }

    @Test
    public void failedInitRequestShowsItsErrorOnTheLoadingScreen() {
        // This is set before the activity is built, so the first /init is answered with status 500
        // and the body "init refused".
        Backend.initStatus = 500;
        Host host = new Host();
        TextView tips = host.activity.findViewById(R.id.tips_tv);
        Host.waitFor(() -> tips.getText().toString().contains("HTTP 500"));
    }

    @Test
    public void newLaunchImageIsDownloadedAndShownOnTheNextLaunch() {
        Host host = new Host();
        File image = new File(host.activity.getExternalFilesDir(null), "jiuyou_loading.jpg");
        // The RxDownload stub writes to a .tmp file and renames it only when the download is
        // complete, so a non-empty file here means the download finished.
        Host.waitFor(() -> image.length() > 0 && !SPUtil.getInstance(host.activity).getString("load_page_sp").isEmpty());
        // Ends the first activity before the second launch, which should show the image downloaded
        // in the first.
        host.controller.pause().stop().destroy();
        ImageView view = new Host().activity.findViewById(R.id.loading_iv);
        Host.waitFor(() -> view.getDrawable() != null);
        assertNotEquals(R.mipmap.loading_bg, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void laterLaunchesSkipAgreementAndPermissionsWithTheSameDeviceId() {
        Host.firstStart(true).controller.pause().stop().destroy();
        Host second = new Host();
        second.controller.pause().stop().destroy();
        // Robolectric keeps started activities in one shared queue, so clearing it here means the
        // check below sees only what the third launch starts.
        shadowOf(second.activity).clearNextStartedActivities();
        Host third = new Host();
        third.startEngine();
        assertNull(shadowOf(third.activity).getNextStartedActivityForResult());
        assertNull(shadowOf(third.activity).getLastRequestedPermission());
        // The greedy pattern keeps only the text after the last "deviceId=". For example, "/init
        // a=1&deviceId=abc" gives "abc". The second and third launches must send the same id.
        String id = initRequest(1).replaceAll(".*deviceId=", "");
        assertFalse(id.startsWith("xsdgj"));
        assertEquals(id, initRequest(2).replaceAll(".*deviceId=", ""));
    }

    @Test
    public void backAsksTheSdkToExitAndCancelOnlyToasts() throws Exception {
        Host host = new Host();
        Host.sdkEvent(16, "exit cancelled");
        assertEquals("exit cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The SDK stub's exit posts event 15 on the main looper, so idling runs that event before
        // the kill is checked.
        Host.idle(java.time.Duration.ZERO);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void accountSwitchLogsOutAndRestartsOrToastsAFailedLogout() throws Exception {
        Host host = new Host();
        // Event 14 with a null argument must only toast "logout failed". Event 23 then has to
        // finish this activity and start MainActivity again.
        Host.sdkEvent(14, null);
        assertEquals("logout failed", ShadowToast.getTextOfLatestToast());
        Host.sdkEvent(23, "switch");
        Host.idle(java.time.Duration.ZERO);
        assertTrue(host.activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
    }
}
