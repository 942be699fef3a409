/*
 * Runs a script against a launched MainActivity. Each line is either a channel call made as Dart
 * would make it, or a host event: speech heard by the microphone, time passing with alarms firing,
 * or a reboot. After each line it prints the messages the app sent to Dart while that line ran,
 * then runs `runServices`. `runServices` drives any service that was started, prints notifications
 * that are new or replaced, and prints the alarm count when it changes. Service controllers, shown
 * notifications, the alarm count and start ids persist from one line to the next.
 */
package life.iqraquran.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import channels.MethodCall;

import io.flutter.plugin.common.MethodChannel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;
import org.vosk.android.SpeechService;

/**
 * The start: launches MainActivity, then plays Dart's side with the lines of the file that
 * -Dcalls names ("icon get" without one). A line is "channel method {json args}", or the host's
 * "mic phrase" (the microphone hears it), "wait ms" (time passes; then due alarms fire) or "boot".
 */
@RunWith(RobolectricTestRunner.class)
public final class StartExample {
    /**
     * Keyed by service class name, so later starts of a running service reuse its controller and
     * onCreate runs only once per instance.
     */
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    /**
     * The last Notification object seen for each id; a notice prints only when its id is new or
     * its object is replaced.
     */
    private final Map<Integer, Notification> shown = new HashMap<>();
    private Application app;
    private AlarmManager am;
    /**
     * The alarm count printed last; it starts at 0, so nothing prints until some alarm exists.
     */
    private int alarms;
    /**
     * Incremented before each startCommand, so the first start id is 1.
     */
    private int startId;

    @Test
    public void start() throws Exception {
        MainActivity activity = Host.launch(true);
        app = RuntimeEnvironment.getApplication();
        am = app.getSystemService(AlarmManager.class);
        String file = System.getProperty("calls");
        // Without -Dcalls the script is the single line "icon get": channel "icon", method "get",
        // no arguments.
        List<String> lines = file == null ? Collections.singletonList("icon get") : Files.readAllLines(Paths.get(file));
        List<Object[]> sent = activity.engine.dartExecutor.sent;
        for (String line : lines) {
            // At most three parts, so the JSON arguments keep their spaces; "voice start
            // {\"grammar\": [\"a b\"]}" splits into voice, start and the whole object.
            String[] part = line.trim().split("\\s+", 3);
            if (part[0].isEmpty() || part[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            // Marks where this line's messages begin in the executor's shared list, so each line
            // prints only its own messages.
            int seen = sent.size();
            if (part[0].equals("mic")) {
                // substring(3) drops the word "mic" and keeps the rest of the line as the phrase.
                SpeechService.hear(line.trim().substring(3).trim());
                // An empty set means no thread counts as already running when the wait starts.
                Host.settle(Collections.emptySet());
            } else if (part[0].equals("wait")) {
                // Idling the main looper advances the shadow clock as well, so an alarm set for
                // now+5000 ms is due after "wait 5000" and is fired here.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(part[1])));
                for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
                    if (alarm.getTriggerAtMs() <= ShadowSystem.currentTimeMillis()) shadowOf(am).fireAlarm(alarm);
                }
            } else if (part[0].equals("boot")) {
                // As on a reboot, every alarm is cleared; alarms is set to -1 so the count after
                // boot prints even when it is 0.
                am.cancelAll();
                alarms = -1;
                app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            } else {
                // Arguments exist only when a third part is present; Host.fromJson converts it
                // into maps, lists and byte buffers.
                Object args = part.length > 2 ? Host.fromJson(new JSONObject(part[2])) : null;
                MethodChannel.Result r = Host.call(activity, part[0], part[1], args);
                System.out.println("< " + r.outcome + " " + show(r.value));
            }
            for (Object[] m : sent.subList(seen, sent.size())) {
                MethodCall call = (MethodCall) m[1];
                System.out.println("  dart <- " + m[0] + " " + call.method + " " + show(call.arguments));
            }
            runServices();
        }
    }

    /** Runs the started services as the system would; prints new notices and the alarm count. */
    private void runServices() throws Exception {
        // Drains pending main-looper work first, so services it starts are queued before the queue
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            // A controller is built and created only on the first start of its class; later
            // intents go to the same instance.
            if (!services.containsKey(name)) services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            services.get(name).withIntent(intent).startCommand(0, ++startId);
        }
        // Runs the work the started services posted before their state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // destroy() returns the controller, so the condition is true exactly when the service
        // stopped itself; it is destroyed and removed, and a later start builds a new one.
        services.values().removeIf(s -> shadowOf(s.get()).isStoppedBySelf() && s.destroy() != null);
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            // put returns the earlier object for that id, and the comparison is by reference.
            if (shown.put(n.getId(), n.getNotification()) != n.getNotification())
                System.out.println("  notice " + n.getId() + " " + n.getNotification().extras.getString(Notification.EXTRA_TITLE));
        }
        if (shadowOf(am).getScheduledAlarms().size() != alarms) System.out.println("  alarms " + (alarms = shadowOf(am).getScheduledAlarms().size()));
    }

    /**
     * Byte buffers print as their length and up to four leading bytes in hex; {1, 2, -1, 16, 0}
     * prints "5 bytes: 01 02 ff 10".
     */
    private static String show(Object value) {
        if (!(value instanceof byte[])) return String.valueOf(value);
        byte[] b = (byte[]) value;
        StringBuilder sb = new StringBuilder(b.length + " bytes:");
        for (int i = 0; i < Math.min(4, b.length); i++) sb.append(String.format(" %02x", b[i]));
        return sb.toString();
    }
}
