package life.iqraquran.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import channels.MethodCall;

import io.flutter.plugin.common.MethodChannel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.vosk.android.SpeechService;

/**
 * The start: launches MainActivity, then plays Dart's side with the lines of the file that
 * -Dcalls names ("icon get" without one). A line is "channel method {json args}", or the host's
 * "mic phrase" (the microphone hears it) or "wait ms" (time passes).
 */
@RunWith(RobolectricTestRunner.class)
public final class StartExample {
    @Test
    public void start() throws Exception {
        MainActivity activity = Host.launch(true);
        String file = System.getProperty("calls");
        List<String> lines = file == null ? Collections.singletonList("icon get") : Files.readAllLines(Paths.get(file));
        List<Object[]> sent = activity.engine.dartExecutor.sent;
        for (String line : lines) {
            String[] part = line.trim().split("\\s+", 3);
            if (part[0].isEmpty() || part[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            int seen = sent.size();
            if (part[0].equals("mic")) {
                SpeechService.hear(line.trim().substring(3).trim());
                Host.settle(Collections.emptySet());
            } else if (part[0].equals("wait")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(part[1])));
            } else {
                Object args = part.length > 2 ? Host.fromJson(new JSONObject(part[2])) : null;
                MethodChannel.Result r = Host.call(activity, part[0], part[1], args);
                System.out.println("< " + r.outcome + " " + show(r.value));
            }
            for (Object[] m : sent.subList(seen, sent.size())) {
                MethodCall call = (MethodCall) m[1];
                System.out.println("  dart <- " + m[0] + " " + call.method + " " + show(call.arguments));
            }
        }
    }

    private static String show(Object value) {
        if (!(value instanceof byte[])) return String.valueOf(value);
        byte[] b = (byte[]) value;
        StringBuilder sb = new StringBuilder(b.length + " bytes:");
        for (int i = 0; i < Math.min(4, b.length); i++) sb.append(String.format(" %02x", b[i]));
        return sb.toString();
    }
}
