/*
 * Plays one game video full screen and returns RESULT_OK when it finishes or RESULT_CANCELED on
 * error, back press or no source. open passes the caller's flags and the video path as extras, and
 * findSource turns them into a playable Uri.
 */
package com.lorriria.hsjx;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.lorriria.driverlibrary.preload.PreloadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PlayGameVideoActivity extends Activity {

    public static void open(Activity activity, boolean isResExists, boolean isNetworkExists, boolean isSdExists, String beanPath) {
        Intent intent = new Intent(activity, PlayGameVideoActivity.class);
        intent.putExtra("isResExists", isResExists);
        intent.putExtra("isNetworkExists", isNetworkExists);
        intent.putExtra("isSdExists", isSdExists);
        intent.putExtra("beanPath", beanPath);
        activity.startActivityForResult(intent, 0x4101);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        // With no usable source the activity closes before anything is shown.
        Uri uri = findSource(getIntent());
        if (uri == null) {
            close(RESULT_CANCELED);
            return;
        }
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setOnCompletionListener(mp -> close(RESULT_OK));
        videoView.setOnErrorListener((mp, what, extra) -> {
            close(RESULT_CANCELED);
            // Returning true marks the error as handled, so VideoView shows no dialog of its own.
            return true;
        });
        videoView.setVideoURI(uri);
        videoView.start();
    }

    /**
     * Bundled asset first (copied to the cache, as VideoView cannot play assets), then the
     * downloaded copy, then the network URL.
     */
    private Uri findSource(Intent intent) {
        String beanPath = intent.getStringExtra("beanPath");
        if (intent.getBooleanExtra("isResExists", false)) {
            // The cached copy is named after the last path segment. For example, "/video/a.mp4" is
            // read from asset "game/video/a.mp4" and written to the cache as "a.mp4", replacing
            // any earlier copy.
            File file = new File(getCacheDir(), new File(beanPath).getName());
            try (InputStream in = getAssets().open("game" + beanPath);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return Uri.fromFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (intent.getBooleanExtra("isSdExists", false)) {
            File file = new File(PreloadUtil.preloadPath + MainActivity.mGameDomain.replace("://", "/") + beanPath);
            if (file.exists()) {
                return Uri.fromFile(file);
            }
        }
        if (intent.getBooleanExtra("isNetworkExists", false)) {
            // The URL is not checked here; a failure to load reaches the error listener and
            // cancels.
            return Uri.parse(MainActivity.mGameDomain + beanPath);
        }
        return null;
    }

    private void close(int resultCode) {
        setResult(resultCode);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends playback and reports it as cancelled, not completed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close(RESULT_CANCELED);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
