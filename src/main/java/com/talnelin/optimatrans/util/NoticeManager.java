/*
 * Posts a local notification on a single high-importance channel; tapping it sends a broadcast to
 * the click receiver and clears the notification.
 */
package com.talnelin.optimatrans.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.receiver.NotificationClickReceiver;

/**
 * 本地通知，点击交给NotificationClickReceiver处理
 */
public class NoticeManager {
    private static final String CHANNEL_ID = "notice";

    public static void startNotification(String title, String content, int id) {
        Context context = Utils.getApp();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Channels exist only from API 26, and creating one with an existing id adds no
            // duplicate, so this can run on every call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_HIGH));
        }
        // The id serves both as request code and as notification id, so distinct ids keep separate
        // pending intents, and posting the same id again replaces that notification.
        PendingIntent pi = PendingIntent.getBroadcast(context, id,
                new Intent(context, NotificationClickReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .build();
        manager.notify(id, notification);
    }
}
