package com.garvolix.app.util;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

/**
 * 设备工具类，用于检测 TV、手机等设备类型
 */
public class DeviceUtils {
    
    /**
     * 检测是否为 Android TV 设备
     * @param context 上下文
     * @return true 表示是 TV 设备
     */
    public static boolean isTV(Context context) {
        if (context == null) {
            return false;
        }
        
        // A television UI mode settles the question at once; any exception falls through to the
        // feature checks below.
        try {
            // 方法1: 通过 UiModeManager 检测
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager != null) {
                int uiMode = uiModeManager.getCurrentModeType();
                if (uiMode == Configuration.UI_MODE_TYPE_TELEVISION) {
                    return true;
                }
            }
        } catch (Exception ignored) {
            // 可能在某些设备上不可用，继续使用其他方法
        }
        
        // 方法2: 通过 PackageManager 检测 Leanback 特性（TV 专用）
        PackageManager pm = context.getPackageManager();
        boolean hasLeanback = pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        // The television feature is checked by its string name alongside leanback; either one is
        // enough.
        boolean hasTV = pm.hasSystemFeature("android.hardware.type.television");
        
        return hasLeanback || hasTV;
    }
    
    /**
     * 检测是否为手机设备
     * @param context 上下文
     * @return true 表示是手机设备
     */
    public static boolean isPhone(Context context) {
        // A null context makes isTV false, so isPhone returns true.
        return !isTV(context);
    }
    
    /**
     * 检测是否有触摸屏（手机特征）
     * TV 通常没有触摸屏，但有遥控器
     * @param context 上下文
     * @return true 表示有触摸屏
     */
    public static boolean hasTouchscreen(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    /**
     * 根据设备类型设置屏幕方向：
     * - TV：固定横屏（LANDSCAPE）
     * - 手机：landscape 为 true 时传感器横屏，否则竖屏
     */
    public static void applyDeviceOrientation(Activity activity, boolean landscape) {
        if (activity == null) return;
        // A TV always gets fixed landscape whatever the flag says; only phones honour it. Sensor
        // landscape lets the phone flip between both landscape directions.
        if (isTV(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            if (landscape) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }
}
