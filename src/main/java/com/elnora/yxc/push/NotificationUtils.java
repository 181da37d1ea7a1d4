package com.elnora.yxc.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

/**
 * The start screen's notification check.
 */
public class NotificationUtils {
    private static final String CHANNEL_ID = "yxc_default";
    private static final int FAKE_NOTIFY_ID = 1;

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Posts a notification and cancels it at once, so that the app and its channel are known to
     * the notification settings before the user is sent there.
     */
    public static void fakeNotify(Context context, int icon, String title) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(FAKE_NOTIFY_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .build());
        manager.cancel(FAKE_NOTIFY_ID);
    }
}
