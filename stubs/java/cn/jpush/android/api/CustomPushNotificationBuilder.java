// Stand-in for JPush's custom notification style (the stand-in has no server and builds no notifications).
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {
    public int layoutIconDrawable;
    public String developerArg0;

    /**
     * The arguments are ignored here. JPush builds its notifications from this layout.
     */
    public CustomPushNotificationBuilder(Context context, int layoutId, int iconViewId, int titleViewId, int textViewId) {
    }
}
