/*
 * Records the first launch once per process and caches the answer in a static field.
 */
package com.lorriria.driverlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * True throughout the app's first launch, false on later launches.
 */
public class FirstStartUtil {
    private static Boolean firstStart;

    public static boolean getFirstStart(Context context) {
        if (firstStart == null) {
            SharedPreferences sp = context.getSharedPreferences("first_start", Context.MODE_PRIVATE);
            // The first call reads the old flag and stores false. The cached value keeps returning
            // true for the rest of this launch, and the next launch reads false.
            firstStart = sp.getBoolean("first", true);
            sp.edit().putBoolean("first", false).apply();
        }
        return firstStart;
    }
}
