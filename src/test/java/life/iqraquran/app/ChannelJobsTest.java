/*
 * Drives the activity's other method channels: launcher icon aliases, JPEG encoding,
 * text-to-speech, file audio playback and compass data, plus teardown in onDestroy. call() packs
 * alternating keys and values into an argument map and returns the filled MethodChannel.Result.
 * events() reads back the event calls the activity sent to Dart on one channel. Timing-dependent
 * steps advance the main looper's clock instead of waiting. Robolectric shadows supply the
 * sensors, cameras, speech engine and media player.
 */
package life.iqraquran.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.SizeF;

import app.adhan.playback.SpeechProgressListener;

import channels.MethodCall;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    private MainActivity activity;

    private MethodChannel.Result call(String channel, String method, Object... kv) {
        Map<String, Object> args = new HashMap<>();
        // Keys and values alternate; for example ("name", "IconPhase3") becomes one entry.
        for (int i = 0; i < kv.length; i += 2) args.put((String) kv[i], kv[i + 1]);
        return Host.call(activity, channel, method, args);
    }

    /** The events sent to Dart on channel since index from, as "event id detail". */
    private List<String> events(String channel, int from) {
        List<String> out = new ArrayList<>();
        // The from index lets a test skip whatever was sent before it started, such as messages
        // from the launch.
        List<Object[]> sent = activity.engine.dartExecutor.sent;
        for (Object[] m : sent.subList(from, sent.size())) {
            Map<?, ?> e = (Map<?, ?>) ((MethodCall) m[1]).arguments;
            // Entries on other channels are skipped, but every entry must be a MethodCall carrying
            // a map, or the casts fail.
            if (m[0].equals(channel)) out.add(e.get("event") + " " + e.get("id") + " " + e.get("detail"));
        }
        return out;
    }

    @Test
    public void destroyReleasesSpeechAndPlayerAndDetachesTheEngine() {
        activity = Host.launch(true);
        TextToSpeech tts = activity.speechHolder.tts;
        // onDestroy shuts the speech engine down, drops the speech and audio holders, and detaches
        // the registry from the activity.
        activity.onDestroy();
        assertTrue(shadowOf(tts).isShutdown());
        assertNull(activity.speechHolder);
        assertNull(activity.audio);
        assertFalse(activity.engine.registry.isAttachedToActivity());
    }

    @Test
    public void iconSwitchesTheLauncherAlias() {
        activity = Host.launch(true);
        PackageManager pm = activity.getPackageManager();
        assertEquals("IconDefault", call("icon", "get").value);
        assertEquals("IconPhase3", call("icon", "set", "name", "IconPhase3").value);
        // 2 and 1 are PackageManager's disabled and enabled states: choosing IconPhase3 disables
        // the default alias and enables the new one.
        assertEquals(2, pm.getComponentEnabledSetting(activity.componentFor("IconDefault")));
        assertEquals(1, pm.getComponentEnabledSetting(activity.componentFor("IconPhase3")));
        // An unknown name answers error code bad_icon with a message that names it.
        MethodChannel.Result bad = call("icon", "set", "name", "IconPhase9");
        assertEquals(List.of("bad_icon", "Unknown icon IconPhase9"), ((List<?>) bad.value).subList(0, 2));

        // Re-selecting the current icon while another alias is enabled too disables the other.
        pm.setComponentEnabledSetting(activity.componentFor("IconPhase5"), 1, 1);
        assertEquals("IconPhase3", call("icon", "set", "name", "IconPhase3").value);
        assertEquals(2, pm.getComponentEnabledSetting(activity.componentFor("IconPhase5")));
    }

    @Test
    public void jpegEncodesRgbaAndReportsABadSize() {
        activity = Host.launch(true);
        // 4 by 2 pixels at 4 bytes each is 32 bytes. Setting the first and last byte of each pixel
        // makes every pixel opaque red.
        byte[] rgba = new byte[4 * 2 * 4];
        for (int i = 0; i < rgba.length; i += 4) rgba[i] = rgba[i + 3] = (byte) 255;
        byte[] jpeg = (byte[]) call("jpeg", "jpeg", "rgba", rgba, "w", 4, "h", 2, "quality", 80).value;
        // A JPEG stream starts with the marker bytes FF D8.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(4, decoded.getWidth());
        assertEquals(2, decoded.getHeight());
        int pixel = decoded.getPixel(1, 1);
        // The host's native graphics may swap red and blue; either way the pixels came through.
        assertTrue(Math.max(Color.red(pixel), Color.blue(pixel)) > 200 && Color.green(pixel) < 50);
        // Leaving out w, h and quality answers an error with code "jpeg".
        MethodChannel.Result bad = call("jpeg", "jpeg", "rgba", rgba);
        assertEquals("jpeg", ((List<?>) bad.value).get(0));
    }

    @Test
    public void ttsSpeaksArabicAfterInitAndAnswersOnce() {
        activity = Host.launch(false);
        MethodChannel.Result early = call("tts", "speak", "text", "bismillah");
        // The speech engine has not finished initialising yet, so the first speak call has no
        // answer.
        assertNull(early.outcome);
        TextToSpeech tts = activity.speechHolder.tts;
        // Firing the init listener and idling the looper answers the waiting call and speaks its
        // text.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Map.of("ok", true), withoutNull(early.value));
        assertEquals("bismillah", shadowOf(tts).getLastSpokenText());
        // After init, a speak call with a rate answers at once.
        assertEquals(Map.of("ok", true), withoutNull(call("tts", "speak", "text", "alhamdulillah", "rate", 1.2).value));
        assertEquals(Map.of("ready", true, "arabic", true), call("tts", "status").value);
        assertEquals(true, call("tts", "stop").value);
        assertTrue(shadowOf(tts).isStopped());

        // An utterance error answers the waiting caller; a later callback finds nobody to answer.
        MethodChannel.Result waiting = new MethodChannel.Result();
        // Placing a result in pendingResult makes it act as a caller still waiting on an
        // utterance.
        activity.speechHolder.pendingResult = waiting;
        SpeechProgressListener listener = (SpeechProgressListener) shadowOf(tts).getUtteranceProgressListener();
        // Error code -4 is answered as "tts-error--4", the prefix followed by the code. The onDone
        // that follows finds no pending result and changes nothing.
        listener.onError("u", -4);
        listener.onDone("u");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Map.of("ok", false, "error", "tts-error--4"), waiting.value);

        // After the shadow is reset, a successful init makes speak report no-arabic-voice.
        ShadowTextToSpeech.reset();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Map.of("ok", false, "error", "no-arabic-voice"), call("tts", "speak", "text", "x").value);
        // A failed init makes speak answer speak-refused, even without text.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertEquals(Map.of("ok", false, "error", "speak-refused"), call("tts", "speak").value);
    }

    /**
     * Copies the map and drops a null-valued entry. values().remove removes only the first match,
     * so at most one entry is dropped.
     */
    private static Map<?, ?> withoutNull(Object map) {
        Map<Object, Object> m = new HashMap<>((Map<?, ?>) map);
        m.values().remove(null);
        return m;
    }

    @Test
    public void audioPlaysAFileAndReportsItsEvents() throws Exception {
        activity = Host.launch(true);
        File file = new File(activity.getFilesDir(), "sura.mp3");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // Recording the current count lets events() ignore messages sent during launch.
        int from = activity.engine.dartExecutor.sent.size();
        call("audio", "play", "file", file.getPath(), "id", "a");
        assertTrue(activity.audio.player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // 300 ms of looper time moves the position to at least 300.
        assertTrue((Integer) call("audio", "position").value >= 300);
        call("audio", "pause");
        // While playback is paused, the position call answers -1.
        assertEquals(-1, call("audio", "position").value);
        call("audio", "resume");
        call("audio", "cueMute", "on", true);
        // Cue mute lowers the player volume to 0.2.
        assertEquals(0.2f, shadowOf(activity.audio.player).getLeftVolume(), 0.001f);
        // Starting b stops a, which gives "stopped a". b plays from 100 to 600 ms, so 500 ms of
        // looper time reaches its end and reports "ended b".
        call("audio", "play", "file", file.getPath(), "id", "b", "startMs", 100, "endMs", 600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A path that does not exist reports "error c missing".
        call("audio", "play", "file", "/no/such.mp3", "id", "c");
        call("audio", "play", "file", file.getPath(), "id", "d");
        AudioManager audioManager = activity.getSystemService(AudioManager.class);
        // A permanent focus loss while d plays reports d as ended, not stopped.
        shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        call("audio", "play", "file", file.getPath(), "id", "e");
        // An explicit stop reports "stopped e" and releases the player.
        call("audio", "stop");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("stopped a null", "ended b null", "error c missing", "ended d null", "stopped e null"),
                events("audio", from));
        assertNull(activity.audio.player);
    }

    @Test
    public void compassReportsSensorsDeclinationAndCameraFov() {
        activity = Host.launch(true);
        SensorManager sm = activity.getSystemService(SensorManager.class);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // Only the accelerometer and magnetic field sensors were added, so only accelerometer and
        // magnetometer report true.
        assertEquals(Map.of("rotation", false, "geomagnetic", false, "gyroscope", false, "magnetometer", true,
                "accelerometer", true), call("compass", "sensors").value);
        // A west declination is negative and an east one positive. The test requires more than 10
        // degrees either way at the two points, and alt is optional.
        double west = (Double) call("compass", "declination", "lat", 45, "lng", -70, "alt", 0).value;
        double east = (Double) call("compass", "declination", "lat", 45.5, "lng", -122.6).value;
        assertTrue(west < -10 && east > 10);

        // With no cameras, the field of view is null.
        assertNull(call("compass", "cameraFov").value);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4f});
        shadowOf(back).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6.4f, 4.8f));
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        CameraManager cm = activity.getSystemService(CameraManager.class);
        shadowOf(cm).addCamera("1", front);
        shadowOf(cm).addCamera("0", back);
        // The back camera is used even though the front one was added first: 2·atan(6.4 / (2·4)) =
        // 2·atan(0.8) ≈ 77.32 degrees across the 6.4 mm sensor width.
        assertEquals(77.32, (Double) call("compass", "cameraFov").value, 0.01);
        // Camera 1 is the front one, which has no focal length or sensor size, so asking for it
        // gives null.
        assertNull(call("compass", "cameraFov", "id", "1").value);
    }
}
