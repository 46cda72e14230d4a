/*
 * Sets the status bar background colour and icon shade. The standard path uses window flags and
 * system UI visibility, while a separate method sets a vendor-specific extra window flag through
 * reflection.
 */
package com.talnelin.optimatrans.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 状态栏颜色和图标深浅
 */
public class StatusBarUtils {

    /**
     * @param color    状态栏背景色
     * @param darkIcon true:深色图标(浅色背景用)
     */
    public static void setStatusBarStyle(Activity activity, int color, boolean darkIcon) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Translucency must be cleared and system bar background drawing enabled for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit changes; all other visibility flags are kept.
            flags = darkIcon ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * MIUI旧版本要用它自己的窗口标志设置深色图标，其他系统上什么也不做
     */
    public static void setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method setExtraFlags = activity.getWindow().getClass().getMethod("setExtraFlags", int.class, int.class);
            // The second argument is a mask: darkmode sets the flag, and otherwise 0 under the
            // same mask clears it.
            setExtraFlags.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            // 不是MIUI
        }
    }
}
