package util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import life.iqraquran.app.R;

public final class AccessLogger {
    /**
     * Posts a plain adhan notification when the playing service cannot run. The sounds cannot play
     * without it, so the channel's own alert sounds instead.
     */
    public static void notifyFallback(Context context, String title, String body, String[] sounds) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm.getNotificationChannel("adhan_fallback") == null) {
            nm.createNotificationChannel(new NotificationChannel("adhan_fallback", "Adhan reminders", NotificationManager.IMPORTANCE_HIGH));
        }
        Notification n = new Notification.Builder(context, "adhan_fallback")
            .setSmallIcon(R.drawable.ic_stat_adhan)
            .setContentTitle(title)
            .setContentText(body)
            .setCategory(Notification.CATEGORY_ALARM)
            .setAutoCancel(true)
            .build();
        nm.notify(7103, n);
    }

    /** Closes closeable; a failure to close is added to cause when there is one, else thrown. */
    public static void closeSafely(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) return;
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable t) {
            cause.addSuppressed(t);
        }
    }

    public static List listOf(Object element) {
        return Collections.singletonList(element);
    }
}
