/*
 * Checks whether the camera can actually be opened and configured, then releases it.
 */
package cn.oblavan.manager.utils;

import android.hardware.Camera;

public class PhotoUtil {

    /* 能否打开相机（没有权限或没有后置摄像头时为false） */
    public static boolean isCameraPermission() {
        boolean canUse = true;
        Camera camera = null;
        try {
            // Returns null when there is no back camera, and the next call then throws, so that
            // case also ends as false.
            camera = Camera.open();
            // 部分机型没有权限时open不报错，设置参数时才报错
            camera.setParameters(camera.getParameters());
        } catch (Exception e) {
            canUse = false;
        }
        if (camera != null) {
            // Released in every case so the camera stays free for later use.
            camera.release();
        }
        return canUse;
    }
}
