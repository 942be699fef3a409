/*
 * Starts MainActivity under Robolectric with a pinned clock, a 64-bit ABI list, media that reports
 * a duration and an available Arabic voice, then plays Dart's side of channel calls. `call`
 * snapshots the live threads, sends through the stub executor and hands that snapshot to `settle`,
 * which waits for any thread started since. `fromJson` shapes JSON the way the tests pass
 * arguments, with integer arrays turned into byte buffers.
 */
package life.iqraquran.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** The host's part under Robolectric: a 64-bit phone set to today with an Arabic voice, and Dart's calls. */
final class Host {
    /** Launches MainActivity as Android would; the TTS engine initializes when init is true. */
    static MainActivity launch(boolean init) {
        // Moves Robolectric's clock to the real wall time, so alarms and timestamps are compared
        // against the present date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Makes the device report a 64-bit ABI; VoiceTest's status check expects "bits" to be 64.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", new String[] {"arm64-v8a"});
        // Every media source reports a 1000 ms duration and no preparation delay, so players
        // prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ar"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shadow engine does not call onInit by itself, so success is delivered here; with
        // init false the holder's engine stays uninitialized.
        if (init) shadowOf(activity.speechHolder.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return activity;
    }

    /** Sends a call as Dart would and lets the main looper and the threads it starts run. */
    static MethodChannel.Result call(MainActivity activity, String channel, String method, Object args) {
        // Threads alive before the call are recorded so that settle waits only for threads the
        // call starts.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        MethodChannel.Result result = activity.engine.dartExecutor.invoke(channel, method, args);
        settle(before);
        return result;
    }

    /**
     * Each round drains the main looper, then checks for a live non-daemon thread missing from
     * before; if there is one it sleeps 10 ms. The cap of 1000 rounds bounds the wait at roughly
     * 10 seconds, and daemon threads are never waited for.
     */
    static void settle(Set<Thread> before) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean running = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) running |= !t.isDaemon() && t.isAlive() && !before.contains(t);
            if (!running) break;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last drain runs whatever the finished threads posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** JSON as Dart's codec would deliver it; an array of ints is a byte buffer. */
    static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            byte[] bytes = new byte[array.length()];
            // An empty array starts with ints false and so comes back as an empty list, not as a
            // zero-length buffer.
            boolean ints = array.length() > 0;
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
                // A single non-Integer element clears ints for the rest of the array; the byte
                // cast keeps only the low 8 bits, so 300 becomes 44.
                ints &= array.get(i) instanceof Integer;
                if (ints) bytes[i] = (byte) array.getInt(i);
            }
            return ints ? bytes : list;
        }
        // JSONObject.NULL becomes a Java null, as the codec delivers it.
        return json == JSONObject.NULL ? null : json;
    }
}
