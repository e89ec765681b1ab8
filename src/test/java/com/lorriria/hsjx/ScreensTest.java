/*
 * Checks the screens and dialogs that the game's bridge calls open: video files and playback, the
 * contact page, account removal, agreement handling, image saving, and the layout kept to the
 * visible frame. Each test starts from a finished first start with the engine loaded and the queue
 * of started activities empty. Robolectric builds each page opened for a result from the captured
 * intent. A click or key drives the page, and its result code goes back to MainActivity so the
 * bridge can answer.
 */
package com.lorriria.hsjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.lorriria.driverlibrary.preload.PreloadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

import backend.Backend;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The screens, dialogs and helpers the game's calls open. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        host = Host.firstStart(true).startEngine();
        // Emptied so that getNextStartedActivity in each test sees only what that test's own call
        // opened.
        shadowOf(host.activity).clearNextStartedActivities();
    }

    private String loadVideo(String path) {
        return Host.status(host.call("modoLoadGameVideo", "{\"path\":\"" + path + "\"}"));
    }

    /**
     * Idling for zero time runs the work that the click posted to the main looper before the test
     * looks again.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Host.idle(java.time.Duration.ZERO);
    }

    @Test
    public void loadGameVideoFindsBundledAndServedVideosOnly() {
        // A video fetched from the backend is stored under preloadPath, keyed by scheme, host and
        // path.
        File served = new File(PreloadUtil.preloadPath + "http/127.0.0.1/video/guide.mp4");
        // A bundled path and a served path both answer 1. The test then waits until the served
        // file has the same byte count as the backend's copy.
        assertEquals("1", loadVideo("/video/bundled.mp4"));
        assertEquals("1", loadVideo("/video/guide.mp4"));
        Host.waitFor(() -> served.length() == new File("stubs/backend/www/video/guide.mp4").length());
        // A missing file answers 0. A path that climbs with /../ also answers 0 and must not
        // create a file outside the host folder.
        assertEquals("0", loadVideo("/video/missing.mp4"));
        assertEquals("0", loadVideo("/../video/guide.mp4"));
        assertFalse(new File(PreloadUtil.preloadPath + "http/video/guide.mp4").exists());
    }

    /** Plays the video page that the app opened, to the end or backing out; its result goes back. */
    private JsonObject play(String path, boolean toTheEnd) {
        // send, not call: the answer arrives only after the video page returns its result.
        String id = host.send("modoPlayGameVideo", "{\"path\":\"" + path + "\"}");
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        Activity page = Robolectric.buildActivity(PlayGameVideoActivity.class, started.intent).setup().get();
        if (toTheEnd) {
            // Calling the completion listener directly ends playback; the other branch leaves
            // early with Back.
            shadowOf((VideoView) page.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
        } else {
            page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        // The page's result code goes back to MainActivity under the same intent, and that is what
        // lets the bridge answer id.
        shadowOf(host.activity).receiveResult(started.intent, shadowOf(page).getResultCode(), null);
        return host.answer(id);
    }

    @Test
    public void playGameVideoAnswersThePageResult() {
        loadVideo("/video/bundled.mp4");
        // Playing to the end and backing out give different statuses, which shows that the page's
        // result code reaches the answer.
        assertEquals("-1", Host.status(play("/video/bundled.mp4", true)));
        assertEquals("0", Host.status(play("/video/bundled.mp4", false)));
    }

    @Test
    public void showConversationOpensTheContactPage() {
        // The url value abc reaches the page address as %22abc%22, with its quotes
        // percent-encoded.
        host.send("showConversation", "{\"url\":\"abc\"}");
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        // The started intent is built into a real WebviewActivity so that its WebView records the
        // loaded URL.
        Activity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("https://support.example/customer/to/page?data=%22abc%22", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void disposeAccountConfirmedAnswersOneAndRestarts() {
        // Three dialogs come in turn. First a confirm, then the cancellation dialog whose message
        // is the cancellation_explian string; confirming it answers 1. Last comes a notice with
        // confirm hidden, and its cancel finishes this activity and starts MainActivity again.
        String id = host.send("modoDisposeAccount", null);
        click(ShadowDialog.getLatestDialog(), R.id.confirm_btn);
        Dialog cancellation = ShadowDialog.getLatestDialog();
        assertEquals(host.activity.getString(R.string.cancellation_explian), ((TextView) cancellation.findViewById(R.id.message_tv)).getText().toString());
        click(cancellation, R.id.confirm_btn);
        assertEquals("1", Host.status(host.answer(id)));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, notice.findViewById(R.id.confirm_btn).getVisibility());
        click(notice, R.id.cancel_btn);
        assertTrue(host.activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disposeAccountCancelledAnswersZero() {
        String id = host.send("modoDisposeAccount", null);
        click(ShadowDialog.getLatestDialog(), R.id.confirm_btn);
        // Cancel on the second dialog answers 0 and leaves the activity running.
        click(ShadowDialog.getLatestDialog(), R.id.cancel_btn);
        assertEquals("0", Host.status(host.answer(id)));
        assertFalse(host.activity.isFinishing());
    }

    @Test
    public void cancellationNoticesContinueOrClose() {
        // isDispose 1 shows a dialog whose message ends with disposeTime; confirm answers 1 and
        // keeps the activity. isDispose 0 shows a dialog with confirm hidden, and its cancel
        // finishes the activity.
        String id = host.send("modoCancellation", "{\"isDispose\":1,\"disposeTime\":\"2027-01-15\"}");
        Dialog pending = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) pending.findViewById(R.id.message_tv)).getText().toString().endsWith("2027-01-15"));
        click(pending, R.id.confirm_btn);
        assertEquals("1", Host.status(host.answer(id)));
        assertFalse(host.activity.isFinishing());
        host.send("modoCancellation", "{\"isDispose\":0}");
        Dialog disposed = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, disposed.findViewById(R.id.confirm_btn).getVisibility());
        click(disposed, R.id.cancel_btn);
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void queryAppAgreementAnswersMinusOneUntilAgreed() {
        // The query first answers -1 with the agree_text string. After modoAgreeAppAgreement with
        // showAgreeBtn 1, it answers 1.
        JsonObject answer = host.call("modoQueryAppAgreement", null);
        assertEquals("-1", Host.status(answer));
        assertEquals(host.activity.getString(R.string.agree_text), answer.get("text").getAsString());
        host.call("modoAgreeAppAgreement", "{\"showAgreeBtn\":1}");
        assertEquals("1", Host.status(host.call("modoQueryAppAgreement", null)));
    }

    @Test
    public void showAppAgreementAnswersTheGameNotTheStartUp() {
        // The game's request opens the same PolicyActivity flow as start-up, so host.agreement can
        // tap it; agreeing answers 1.
        String id = host.send("modoShowAppAgreement", null);
        host.agreement(true);
        assertEquals("1", Host.status(host.answer(id)));
        id = host.send("modoShowAppAgreement", "{\"showAgreeBtn\":1}");
        // Refusing here answers -1 but does not kill the process. The backend then receives a
        // request with firstStart=false and action=refuse.
        host.agreement(false);
        assertEquals("-1", Host.status(host.answer(id)));
        assertFalse(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
        Host.waitFor(() -> Backend.requests.stream().anyMatch(r -> r.contains("firstStart=false") && r.contains("action=refuse")));
        // PolicyActivity hides its agree button only for a show_agreebtn extra of 0, so
        // showAgreeBtn 0 must reach the page as that extra.
        host.send("modoShowAppAgreement", "{\"showAgreeBtn\":0}");
        Intent intent = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        Activity page = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
        assertEquals(View.GONE, page.findViewById(R.id.agree_btn).getVisibility());
    }

    @Test
    public void agreeAppAgreementSetsOrClearsThePolicyFlag() {
        // showAgreeBtn 1 sets isAgreePolicy in SPUtil, and showAgreeBtn 0 clears it; both calls
        // answer 1.
        assertEquals("1", Host.status(host.call("modoAgreeAppAgreement", "{\"showAgreeBtn\":1}")));
        assertTrue(com.lorriria.driverlibrary.util.SPUtil.getInstance(host.activity).getBoolean("isAgreePolicy"));
        assertEquals("1", Host.status(host.call("modoAgreeAppAgreement", "{\"showAgreeBtn\":0}")));
        assertFalse(com.lorriria.driverlibrary.util.SPUtil.getInstance(host.activity).getBoolean("isAgreePolicy"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveImgToLocalSavesABase64ImageAndRefusesABrokenOne() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 4 by 4 PNG, base64-encoded without line breaks and given a data URL prefix.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String data = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        assertEquals("1", Host.status(host.call("modoSaveImgToLocal", "{\"url\":\"" + data + "\"}")));
        assertEquals("0", Host.status(host.call("modoSaveImgToLocal", "{\"url\":\"@@not an image@@\"}")));
    }

    @Test
    public void engineViewSitsInTheScrollViewKeptToTheVisibleFrame() {
        ScrollView scrollView = host.activity.findViewById(R.id.scrollView);
        assertEquals(View.VISIBLE, scrollView.getVisibility());
        // The engine's root frame is the first child of the scroll view.
        assertEquals(host.engine().getRootFrameLayout(), scrollView.getChildAt(0));
        View content = ((android.view.ViewGroup) host.activity.findViewById(android.R.id.content)).getChildAt(0);
        // Dispatching a global layout by hand runs any layout listener on the content child.
        // Afterwards, the child's height must equal the bottom of the visible frame.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        android.graphics.Rect frame = new android.graphics.Rect();
        content.getWindowVisibleDisplayFrame(frame);
        assertEquals(frame.bottom, content.getLayoutParams().height);
    }
}
