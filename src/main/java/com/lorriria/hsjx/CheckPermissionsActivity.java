/*
 * Checks each permission at once, reports the granted ones immediately, and requests the rest in
 * one dialog. onRequestPermissionsResult then reports each of those.
 */
package com.lorriria.hsjx;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks runtime permissions and reports every one to a PremissionsCallback: granted ones at once,
 * the others when the user has answered.
 */
public class CheckPermissionsActivity extends Activity {
    private static final int PERMISSION_REQUEST_CODE = 0x2001;
    private PremissionsCallback premissionsCallback;

    public interface PremissionsCallback {
        void premissionSuccess(String permission);

        void premissionFailed(String permission);
    }

    protected void checkPermissions(String[] permissions, PremissionsCallback callback) {
        // Stored for the results; a later check replaces it, so results from an earlier request go
        // to the newer callback.
        premissionsCallback = callback;
        List<String> ask = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                callback.premissionSuccess(permission);
            } else {
                ask.add(permission);
            }
        }
        // When every permission is already granted, no dialog is shown and no result follows.
        if (!ask.isEmpty()) {
            requestPermissions(ask.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, or arriving before any check, are ignored.
        if (requestCode != PERMISSION_REQUEST_CODE || premissionsCallback == null) {
            return;
        }
        // An interrupted request can deliver empty arrays, in which case nothing is reported.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                premissionsCallback.premissionSuccess(permissions[i]);
            } else {
                premissionsCallback.premissionFailed(permissions[i]);
            }
        }
    }
}
