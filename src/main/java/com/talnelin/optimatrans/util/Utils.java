/*
 * Unit conversion, screen measurements, the application instance and one-shot sound playback.
 */
package com.talnelin.optimatrans.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;

import org.litepal.LitePalApplication;

/**
 * 尺寸、屏幕与提示音工具
 */
public class Utils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font size setting, unlike the density used by dip2px.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * 当前应用(CamelApplication)
     */
    public static Application getApp() {
        // Relies on LitePal's stored context being the Application object; otherwise the cast
        // fails.
        return (Application) LitePalApplication.getContext();
    }

    public static int getScreenHeight(Activity activity) {
        return metrics(activity).heightPixels;
    }

    public static int getWidthInPx(Activity activity) {
        return metrics(activity).widthPixels;
    }

    public static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the system dimension by name and returns 0 when the resource does not exist.
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    private static DisplayMetrics metrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // A new DisplayMetrics is filled on each call, so the results follow rotation.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * 播放raw下的提示音，播完释放
     */
    public static void playMusic(Context context, int rawRes) {
        MediaPlayer player = MediaPlayer.create(context, rawRes);
        // create returns null when the resource cannot be prepared, and then no sound plays.
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // No reference to the player is kept, so releasing it on completion is the only
                // cleanup.
                mp.release();
            }
        });
        player.start();
    }
}
