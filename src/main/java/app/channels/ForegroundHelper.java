package app.channels;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public final class ForegroundHelper {
    /** Same id as AdhanService.NOTIF_ID, so the service's later updates replace this notification. */
    public static void startInForeground(Service service, Notification notification) {
        service.startForeground(7101, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }
}
