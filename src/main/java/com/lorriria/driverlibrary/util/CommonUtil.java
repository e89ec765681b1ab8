/*
 * Reads device facts: notch presence, phone identifiers, a random id and the system language. Each
 * method is stateless.
 */
package com.lorriria.driverlibrary.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.WindowInsets;

import java.util.UUID;

public class CommonUtil {

    public static boolean hasNotchScreen(Activity activity) {
        // Root insets are null before the decor view is attached, so an early call reports no
        // notch.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    /**
     * Empty where the system refuses, as it does without the phone permissions.
     */
    public static String getIMEI(Context context) {
        try {
            // A denied permission throws SecurityException, which is a RuntimeException and is
            // caught below.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getMyUUID() {
        // A new random value on every call; nothing is stored.
        return UUID.randomUUID().toString();
    }

    public static String getSysLanguage(Context context) {
        // Takes the first locale in the user's list as a tag such as "en-US".
        return context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
    }
}
