/*
 * Checks and requests Android runtime permissions for an Activity. Each request method checks the
 * permission first and calls ActivityCompat.requestPermissions only when it is not granted. The
 * Activity's onRequestPermissionsResult therefore receives the request code only when a prompt was
 * actually made, and already-granted permissions produce no callback.
 */
package cn.oblavan.manager.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限管理工具
 */
public class PermissionUtil {

    /**
     * The location and photo requests below pass these codes. The voice request uses a literal 1,
     * so its result arrives under the same code as location.
     */
    public static class RequestCode {
        public static final int LOCATION = 0X01;
        public static final int PHOTO = 0X02;
    }

    /**
     * 检测权限是否开启
     *
     * @return true 代表开启
     */
    public static boolean isAccessPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检测权限是否开启，兼容23以下
     */
    public static boolean hasPermission(Context context, String permission) {
        int hasPermission = 0;
        // From API 23 the runtime self-check applies. On older releases the check goes through
        // PermissionChecker with this process's pid, uid and package name. Any result other than
        // PERMISSION_GRANTED counts as not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = ActivityCompat.checkSelfPermission(context, permission);
        } else {
            hasPermission = PermissionChecker.checkPermission(context, permission, Process.myPid(), Process
                    .myUid(), context.getPackageName());
        }
        return hasPermission == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * 请求权限
     */
    public static void requestPermission(Activity activity, String permission, int code) {
        // This method uses the version-aware hasPermission check, unlike the location, voice and
        // photo methods, which call isAccessPermission.
        if (!hasPermission(activity, permission)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, code);
        }
    }

    /**
     * 请求地图定位权限
     */
    public static void requestLocationPermission(Activity activity) {
        // Only coarse location is checked and requested; fine location is never asked for here.
        if (!isAccessPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, RequestCode.LOCATION);
        }
    }

    /**
     * 请求音量权限
     */
    public static void requestVoicePermission(Activity activity) {
        if (!isAccessPermission(activity, Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS}, 1);
        }
    }

    /**
     * 图片和相机权限申请
     */
    public static void requstPhotoPermission(Activity activity) {
        // The missing permissions are asked in one request under code 2: a second request made
        // while one is pending would be cancelled.
        List<String> missing = new ArrayList<>();
        // Each check appends its permission in this order, so the result arrays list storage
        // write, then storage read, then camera, skipping any that are already granted.
        if (!isAccessPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!isAccessPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!isAccessPermission(activity, Manifest.permission.CAMERA)) {
            missing.add(Manifest.permission.CAMERA);
        }
        // When all three permissions are already granted, no request is made and no result
        // callback follows.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), RequestCode.PHOTO);
        }
    }
}
