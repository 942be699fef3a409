/*
 * Tests the prayer-alarm flow through the "adhan" method channel. Scheduling saves the alarm list
 * and sets AlarmManager alarms. A fired alarm reaches AdhanReceiver, which starts AdhanService to
 * play the listed sounds in the foreground, and boot reschedules the saved list. Each test
 * relaunches MainActivity and first clears the static playing flag. fire() replays the scheduled
 * PendingIntent so that the service runs with the intent the receiver built. Robolectric shadows
 * record alarms, notifications and media playback, and the playback tests advance the main
 * looper's clock.
 */
package life.iqraquran.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.ComponentName;
import android.media.AudioManager;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AdhanTest {
    /**
     * FUTURE is one hour after the class loads. Subtracting two hours from it gives a time one
     * hour in the past.
     */
    private static final long FUTURE = System.currentTimeMillis() + 3_600_000L;
    private MainActivity activity;
    private Context app;
    private AlarmManager am;

    @Before
    public void setUp() {
        // The flag is static and would carry over between tests, so it is cleared before each
        // launch.
        AdhanService.playing = false;
        activity = Host.launch(true);
        app = RuntimeEnvironment.getApplication();
        am = app.getSystemService(AlarmManager.class);
    }

    /**
     * The list holds two alarms: id 1 at FUTURE with a body and three sound names, and id 2 at the
     * given time with only a title. A past time for id 2 leaves one alarm to schedule, and a
     * future time leaves two.
     */
    private static String alarms(long at2) {
        return "[{\"id\":1,\"at\":" + FUTURE + ",\"title\":\"Fajr\",\"body\":\"Wake\",\"sounds\":[\"adhan_fajr\",\"nope\",\"ann_fajr\"]},"
                + "{\"id\":2,\"at\":" + at2 + ",\"title\":\"Duhr\"}]";
    }

    /**
     * Arguments alternate key and value; for example ("alarms", json, "exact", true) becomes a
     * two-entry map.
     */
    private MethodChannel.Result adhan(String method, Object... kv) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) args.put((String) kv[i], kv[i + 1]);
        return Host.call(activity, "adhan", method, args);
    }

    @Test
    public void scheduleSetsFutureAlarmsSavesThemAndReplacesTheOldOnes() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Id 2 is an hour in the past, so only id 1 is scheduled and the answer is 1.
        MethodChannel.Result r = adhan("schedule", "alarms", alarms(FUTURE - 7_200_000L), "exact", true);
        assertEquals(1, r.value);
        List<ShadowAlarmManager.ScheduledAlarm> set = shadowOf(am).getScheduledAlarms();
        assertEquals(1, set.size());
        assertEquals(FUTURE, set.get(0).getTriggerAtMs());
        // Exact permission was granted and exact was requested, so the alarm uses the exact
        // window.
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, set.get(0).getWindowLengthMs());
        Intent fire = shadowOf(set.get(0).operation).getSavedIntent();
        assertEquals("life.iqraquran.app.ADHAN_FIRE", fire.getAction());
        assertEquals("Wake", fire.getStringExtra("body"));
        // The whole list is saved as given, including the past alarm.
        SharedPreferences prefs = app.getSharedPreferences("adhan_native", 0);
        assertEquals(alarms(FUTURE - 7_200_000L), prefs.getString("alarms", null).replace("\\/", "/"));

        // A new list cancels the saved alarms; without exact permission the alarm is inexact.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // Both alarms now lie in the future. The total is 2, not 3, because the earlier alarm was
        // cancelled.
        assertEquals(2, adhan("schedule", "alarms", alarms(FUTURE + 60_000), "exact", true).value);
        set = shadowOf(am).getScheduledAlarms();
        assertEquals(2, set.size());
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, set.get(0).getWindowLengthMs());

        // Malformed JSON answers an error with code "adhan" and leaves the two existing alarms in
        // place.
        MethodChannel.Result bad = adhan("schedule", "alarms", "[{oops", "exact", true);
        assertEquals("error", bad.outcome);
        assertEquals("adhan", ((List<?>) bad.value).get(0));
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
    }

    @Test
    public void testAlarmUsesId99999AndIsNotSaved() {
        // The test alarm's own id 5 is not used: its PendingIntent has request code 99999, and
        // nothing is written to preferences.
        MethodChannel.Result r = adhan("test", "alarm", "{\"id\":5,\"at\":" + FUTURE + ",\"title\":\"T\"}", "exact", false);
        assertEquals(1, r.value);
        PendingIntent pi = shadowOf(am).getScheduledAlarms().get(0).operation;
        assertEquals(99999, shadowOf(pi).getRequestCode());
        assertFalse(app.getSharedPreferences("adhan_native", 0).contains("alarms"));
    }

    @Test
    public void statusReportsAndStopIsSentToTheService() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // The alarm stream volume is set to 5 here so that status has a known value to report.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        Map<?, ?> status = (Map<?, ?>) adhan("status").value;
        assertEquals(true, status.get("exact"));
        assertEquals(5, status.get("alarmVolume"));
        assertEquals(false, status.get("playing"));
        // stop answers null and forwards an ADHAN_STOP intent to AdhanService.
        assertNull(adhan("stop").value);
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("life.iqraquran.app.ADHAN_STOP", stop.getAction());
        assertEquals(AdhanService.class.getName(), stop.getComponent().getClassName());
    }

    /** Fires the scheduled alarm and starts the service with the intent the receiver asked for. */
    private AdhanService fire() throws Exception {
        // Exact is false and id 2 is in the past, so exactly one alarm exists to fire.
        adhan("schedule", "alarms", alarms(FUTURE - 7_200_000L), "exact", false);
        shadowOf(am).getScheduledAlarms().get(0).operation.send();
        // Idling the looper delivers the broadcast, so the receiver runs and starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AdhanService.class.getName(), svc.getComponent().getClassName());
        // startCommand(0, 1) delivers the receiver's intent with start id 1.
        return Robolectric.buildService(AdhanService.class, svc).create().startCommand(0, 1).get();
    }

    private Notification notice(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void firedAlarmPlaysTheKnownSoundsInOrderThenLeavesANotice() throws Exception {
        List<String> played = new ArrayList<>();
        // Every source the player opens is recorded and reported as 1000 ms long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source.toString());
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        AdhanService service = fire();
        assertTrue(AdhanService.playing);
        assertTrue(shadowOf(service.player).isReallyPlaying());
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        // The ongoing playback notification uses id 7101 and carries a Stop action and the alarm
        // title.
        assertEquals(7101, shadowOf(service).getLastForegroundNotificationId());
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Stop", ongoing.actions[0].title);
        assertEquals("Fajr", ongoing.extras.getString(Notification.EXTRA_TITLE));

        // Two 1000 ms sounds cannot both finish within 1700 ms, so the player still exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertNotNull(service.player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // By 2700 ms two different sounds have played; one of the three listed names never reached
        // the player.
        assertEquals(2, played.size());
        assertNotEquals(played.get(0), played.get(1));
        // When the list ends, the player is released, the flag is cleared, the service stops
        // itself, and a notice with id 7102 is posted.
        assertNull(service.player);
        assertFalse(AdhanService.playing);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("Fajr", notice(7102).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void stopAndFocusLossEndPlaybackAndAFailingSoundIsSkipped() throws Exception {
        AdhanService service = fire();
        // An ADHAN_STOP command ends playback without posting the 7102 notice.
        service.onStartCommand(new Intent(app, AdhanService.class).setAction("life.iqraquran.app.ADHAN_STOP"), 0, 2);
        assertFalse(AdhanService.playing);
        assertNull(notice(7102));

        service = fire();
        // A transient focus loss also ends playback but, unlike stop, still posts the 7102 notice.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(AdhanService.playing);
        assertNotNull(notice(7102));

        // A sound that cannot be set up is skipped, and one that fails while playing moves on.
        int[] sources = {0};
        // The first source gets no media info, so its setup fails and it is skipped; the second
        // works. The counter reaches 2 while the player runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> sources[0]++ == 0 ? null : new ShadowMediaPlayer.MediaInfo(1000, 0));
        service = fire();
        assertEquals(2, sources[0]);
        assertTrue(shadowOf(service.player).isReallyPlaying());
        // A playback error drops the player at once while the service still counts as playing. The
        // next step runs on the main looper, and with no sounds left, idling it ends playback.
        shadowOf(service.player).invokeErrorListener(1, -1004);
        assertNull(service.player);
        assertTrue(AdhanService.playing);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdhanService.playing);
    }

    @Test
    public void serviceThatCannotStartLeavesAFallbackNotification() {
        // Here startForegroundService throws, as it does when a background start is refused.
        Context refusing = new ContextWrapper(app) {
            @Override
            public ComponentName startForegroundService(Intent service) {
                throw new IllegalStateException("background start not allowed");
            }
        };
        new AdhanReceiver().onReceive(refusing, new Intent("life.iqraquran.app.ADHAN_FIRE")
                .putExtra("title", "Asr").putExtra("sounds", new String[] {"ann_asr"}));
        // The receiver handles the refusal by posting notification 7103 with the alarm's title.
        assertEquals("Asr", notice(7103).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void bootRestoresTheSavedAlarms() {
        // Both saved alarms are in the future, so boot schedules two.
        app.getSharedPreferences("adhan_native", 0).edit().putString("alarms", alarms(FUTURE + 1)).commit();
        new AdhanReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
        // An unparseable saved list schedules nothing new, and the two alarms remain.
        app.getSharedPreferences("adhan_native", 0).edit().putString("alarms", "not json").commit();
        new AdhanReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
    }
}
