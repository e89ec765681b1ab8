/*
 * Writes every message to Logcat and appends a formatted copy to a shared list. MainView shows the
 * list when the console is on.
 */
package com.lorriria.driverlibrary.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Logs to Logcat and keeps the lines for MainView's console.
 */
public class ConsoleLogUtil {
    /**
     * A copy-on-write list lets worker threads add lines while the UI thread joins them.
     */
    private static final List<String> LINES = new CopyOnWriteArrayList<>();

    public static void logI(String msg) {
        logI(msg, "console", 1);
    }

    public static void logI(String msg, String tag, int level) {
        Log.i(tag, msg);
        LINES.add("I/" + tag + "(" + level + "): " + msg);
    }

    public static void logE(String msg, String tag, int level) {
        Log.e(tag, msg);
        // For example, logE("x", "init", 2) stores "E/init(2): x".
        LINES.add("E/" + tag + "(" + level + "): " + msg);
    }

    public static String getLines() {
        return TextUtils.join("\n", LINES);
    }
}
