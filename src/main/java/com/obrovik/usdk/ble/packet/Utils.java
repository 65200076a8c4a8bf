/*
 * Android state checks: whether this app's process is out of the foreground, whether location mode
 * is switched on, and whether a permission is granted. Each is a stateless static call on a
 * Context.
 */
package com.obrovik.usdk.ble.packet;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.List;

public class Utils {


    /**
     * 是否在后台
     * @param context
     * @return
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the entry whose process name equals the package name decides the answer.
            if (appProcess.processName.equals(context.getPackageName())) {
                /*
                BACKGROUND=400 EMPTY=500 FOREGROUND=100
                GONE=1000 PERCEPTIBLE=130 SERVICE=300 VISIBLE=200
                 */
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        // When no process matches the package name, the app is reported as not in the background.
        return false;
    }

    /**
     * boolean
     * 设备是否开启gps
     *
     * @return the boolean
     */
    public static boolean isGpsOpen(Context context) {
        int locationMode = 0;
        try {
            locationMode = android.provider.Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // A missing setting is read as location switched off.
            return false;
        }

        // Any mode other than OFF counts as open, whichever location mode is set.
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;

    }

    /**
     * 是否有权限
     *
     * @param context    the context
     * @param permission the permission
     * @return the boolean
     */
    public static boolean isPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
