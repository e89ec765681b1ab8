/*
 * Counts the answers to the request sent by MainActivity.permissionCheck and calls
 * MainActivity.init once the count reaches the number asked, whether each was granted or refused.
 * Each answer also sets isCheckPermission, and a storage answer records whether storage can be
 * written, which init passes to JConnectN.
 */
package com.lorriria.hsjx;

import android.Manifest;

import com.lorriria.driverlibrary.util.ConsoleLogUtil;

class MainActivityPermissionCallback implements CheckPermissionsActivity.PremissionsCallback {

    final MainActivity activity;

    final String[] needPermissions;

    MainActivityPermissionCallback(MainActivity activity, final String[] needPermissions) {
        this.activity = activity;
        this.needPermissions = needPermissions;
    }

    @Override
    public void premissionSuccess(String permission) {
        activity.isCheckPermission = true;
        activity.requestPermissionCount++;

        ConsoleLogUtil.logI("授权成功：" + permission + ",requestPermissionCount:" + activity.requestPermissionCount + ",needPermissionsLength:" + needPermissions.length);

        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            activity.isHaveWriteExtPermisson = true;
        }
        // Example: with two permissions, the first answer raises the count to 1 and waits; the
        // second raises it to 2 and runs init, in any order of grants and refusals.
        if (activity.requestPermissionCount >= needPermissions.length) {
            activity.init();
        }
    }

    @Override
    public void premissionFailed(String permission) {
        activity.isCheckPermission = true;
        activity.requestPermissionCount++;
        ConsoleLogUtil.logI("授权失败：" + permission + ",requestPermissionCount:" + activity.requestPermissionCount + ",needPermissionsLength:" + needPermissions.length);
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            activity.isHaveWriteExtPermisson = false;
        }
        if (activity.requestPermissionCount >= needPermissions.length) {
            activity.init();
        }
    }
}
