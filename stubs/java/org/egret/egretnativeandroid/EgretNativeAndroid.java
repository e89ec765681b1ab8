// Stand-in for the Egret native runtime; not the real engine and it renders nothing.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EgretNativeAndroid {
    public final Config config = new Config();
    public final Map<String, ExternalInterface> interfaces = new HashMap<>();
    public final List<String> received = new CopyOnWriteArrayList<>();
    public String url;
    private final Context context;
    private FrameLayout rootFrameLayout;

    public static class Config {
        public boolean useCutout, immersiveMode, showFPS, disableNativeRender, clearCache;
        public int fpsLogTime, loadingTimeout;
        public String preloadPath;
    }

    public interface ExternalInterface {
        void callback(String message);
    }

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    /**
     * Always true in this stub, whereas the Egret runtime checks whether the device supports
     * OpenGL ES.
     */
    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        this.url = url;
        rootFrameLayout = new FrameLayout(context);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void setExternalInterface(String name, ExternalInterface handler) {
        interfaces.put(name, handler);
    }

    /**
     * Only records and logs the message, whereas the Egret runtime passes it to the game's
     * JavaScript side.
     */
    public void callExternalInterface(String name, String message) {
        received.add(message);
        Log.i("Egret", name + " " + message);
    }
}
