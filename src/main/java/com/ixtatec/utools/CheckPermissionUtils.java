/*
 * Named groups of Android permissions and two checks that run over any such group. checkPermission
 * returns true only when every permission in the array is granted, stopping at the first denied
 * one. checkShouldShowRequestPermissionRationale returns true as soon as any permission has no
 * rationale flag. For an empty array the first returns true and the second false.
 */
package com.ixtatec.utools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class CheckPermissionUtils {

    /**
     * Each array is one group, meant to be passed whole as the permissions argument below.
     */
    public static String[] checkPermissionStorage = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static String[] checkPermissionCamera = {
            Manifest.permission.CAMERA
    };

    public static String[] checkPermissionLocation = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static String[] checkPermissionPhone = {
            Manifest.permission.READ_PHONE_STATE
    };


    private CheckPermissionUtils() {

    }

    /**
     * 检测权限是否完成
     */
    public static boolean checkPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_DENIED) {
                return false;
            }

        }
        return true;
    }

    /**
     * 检查已拒绝权限
     */
    public static boolean checkShouldShowRequestPermissionRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // The platform also returns false for permissions never requested and for those
            // already granted, so true here does not by itself mean a permanent denial.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
