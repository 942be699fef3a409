package app.channels;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

import life.iqraquran.app.AdhanService;

public final class ForegroundHelper {
    /** The service's own notification id, so its later updates replace this notification. */
    public static void startInForeground(Service service, Notification notification) {
        service.startForeground(AdhanService.NOTIF_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }
}
