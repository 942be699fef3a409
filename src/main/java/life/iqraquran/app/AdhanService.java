/*
 * Plays queued adhan sounds from a foreground service. onStartCommand keeps only the requested ids
 * that are known to AdhanSoundRegistry, goes foreground with an ongoing notification and appends
 * the ids to the pending queue. If nothing is playing yet, it takes a wake lock and transient
 * audio focus and then calls playNext. playNext plays the head of the queue, and when the queue is
 * empty it calls stopPlayback. stopPlayback frees the player, focus and wake lock, leaves the
 * foreground and stops the service.
 */
package life.iqraquran.app;

import app.adhan.playback.AdhanCompletionListener;
import app.adhan.playback.AdhanErrorListener;
import app.adhan.playback.AdhanServiceTask;
import app.adhan.playback.AdhanSoundRegistry;

import app.channels.ForegroundHelper;

import util.AccessLogger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import collections.CollectionsUtil;
import collections.LookupUtil;
import collections.PlaybackQueue;

import java.util.ArrayList;
import java.util.List;

import runtime.Checks;

/**
 * Foreground service that plays the queued adhan sounds one after another with alarm audio
 * attributes; its notification carries a Stop button.
 */
public final class AdhanService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * This action is used by both the notification's Stop button and its delete intent, and
     * onStartCommand treats it as a stop that leaves no notice behind.
     */
    private static final String STOP_ACTION = "life.iqraquran.app.ADHAN_STOP";
    /**
     * The id of the ongoing notification; the dismissable copy left after playback uses a separate
     * id.
     */
    public static final int NOTIF_ID = 7101;

    /**
     * Set when a playback chain starts and cleared only in stopPlayback; onStartCommand,
     * stopPlayback's notice and onDestroy all consult it.
     */
    public static volatile boolean playing = false;

    /**
     * A main-thread handler: focus callbacks are delivered on it and skip tasks are posted to it,
     * and stopPlayback clears everything queued there.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Sound ids still waiting to play, in order; each new start command appends to it rather than
     * replacing it.
     */
    public final PlaybackQueue pending = new PlaybackQueue();

    public MediaPlayer player;
    public AudioFocusRequest focusRequest;
    public PowerManager.WakeLock wakeLock;
    public String lastTitle = "";
    public String lastBody = "";

    public final AudioAttributes audioAttributes = new AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_ALARM)
        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
        .build();

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is not treated as a stop: it goes on below with no sounds and empty texts.
        if (Checks.areEqual(intent != null ? intent.getAction() : null, STOP_ACTION)) {
            stopPlayback(false);
            return START_NOT_STICKY;
        }

        String[] sounds = intent != null ? intent.getStringArrayExtra("sounds") : null;
        List<String> toPlay;
        if (sounds != null) {
            ArrayList<String> toPlay2 = new ArrayList<>();
            toPlay = toPlay2;
            // Ids with no registered sound are dropped, so playNext only gets ids it can look up;
            // for example, ["a", "unknown"] keeps only "a".
            for (String id : sounds) {
                if (AdhanSoundRegistry.sounds.containsKey(id)) {
                    toPlay2.add(id);
                }
            }
        } else {
            toPlay = CollectionsUtil.EMPTY;
        }
        String title;
        if (intent == null || (title = intent.getStringExtra("title")) == null) {
            title = "";
        }
        String body = "";
        if (intent != null) {
            String extraBody = intent.getStringExtra("body");
            if (extraBody != null) {
                body = extraBody;
            }
        }

        try {
            // The service goes foreground before the queue is touched, because a service started
            // with startForegroundService must promote itself promptly.
            Notification notification = buildNotification(title, body, true).build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundHelper.startInForeground(this, notification);
            } else {
                startForeground(NOTIF_ID, notification);
            }
        } catch (Exception e) {
            // Could not go foreground: fall back to a plain notification.
            Log.w("QTC-adhan", "startForeground failed, notifying instead: " + e);
            AccessLogger.notifyFallback(this, title, body, toPlay.toArray(new String[0]));
            // The service stops only if nothing earlier is playing or queued, so a failed later
            // start does not cut off a running adhan.
            if (player == null && pending.isEmpty()) {
                stopSelf();
            }
            return START_NOT_STICKY;
        }

        if (toPlay.isEmpty()) {
            // When there is nothing playable, the service finishes only if it is idle; otherwise
            // the current playback carries on.
            if (player == null && pending.isEmpty()) {
                stopPlayback(true);
            }
            return START_NOT_STICKY;
        }

        // These are remembered for the notice that is shown after playback ends.
        lastTitle = title;
        lastBody = body;
        pending.addAll(toPlay);
        // Sounds that arrive while a chain is running just wait in the queue, and only the first
        // start begins playback.
        if (player == null && !playing) {
            playing = true;
            // The lock is created once per chain and kept until stopPlayback, with a cap of 15 *
            // 60 * 1000 ms, which is 15 minutes.
            if (wakeLock == null) {
                PowerManager pm = getSystemService(PowerManager.class);
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "IqraQuran:adhan");
                // Because the lock is not reference counted, the single release in stopPlayback
                // frees it.
                wl.setReferenceCounted(false);
                // The timeout bounds the lock even if it is never released.
                wl.acquire(15 * 60 * 1000L);
                wakeLock = wl;
            }
            if (focusRequest == null) {
                // The focus request is transient and names this service as its listener, so a loss
                // of focus stops the adhan.
                AudioFocusRequest req = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(audioAttributes).setOnAudioFocusChangeListener(this, handler).build();
                getSystemService(AudioManager.class).requestAudioFocus(req);
                focusRequest = req;
            }
            playNext();
        }
        return START_NOT_STICKY;
    }

    public final void playNext() {
        // The head is taken before any player is created, so an empty queue ends the chain without
        // allocating one.
        String id = pending.isEmpty() ? null : pending.removeFirst();
        if (id == null) {
            stopPlayback(true);
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioAttributes(audioAttributes);
            AssetFileDescriptor afd = getResources().openRawResourceFd(
                ((Number) LookupUtil.getValue(id, AdhanSoundRegistry.sounds)).intValue());
            try {
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } catch (Throwable th) {
                // The descriptor is closed on both paths; on failure, closeSafely receives the
                // error before it is rethrown into the outer catch.
                AccessLogger.closeSafely(afd, th);
                throw th;
            }
            AccessLogger.closeSafely(afd, null);
            mp.setOnCompletionListener(new AdhanCompletionListener(0, this));
            mp.setOnErrorListener(new AdhanErrorListener(id, this));
            mp.prepare();
            mp.start();
            // player is assigned only after start succeeds, so a sound that fails leaves the field
            // as it was.
            player = mp;
        } catch (Exception e) {
            // Skip a sound that cannot be played and go on with the queue.
            Log.w("QTC-adhan", id + " could not play: " + e);
            mp.release();
            // The follow-up task is posted to the handler rather than run inline, so
            // stopPlayback's removeCallbacksAndMessages can still cancel it.
            handler.post(new AdhanServiceTask(this, 0));
        }
    }

    public final Notification.Builder buildNotification(String title, String body, boolean ongoing) {
        NotificationManager nm = getSystemService(NotificationManager.class);
        // The channel is created on first use and has no sound of its own, because the audio comes
        // from the MediaPlayer.
        if (nm.getNotificationChannel("adhan_play") == null) {
            NotificationChannel ch = new NotificationChannel("adhan_play", "Adhan", NotificationManager.IMPORTANCE_HIGH);
            ch.setDescription("The adhan and the Bangla waqt announcement, with a Stop button");
            ch.setSound(null, null);
            ch.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            nm.createNotificationChannel(ch);
        }
        Notification.Builder b = new Notification.Builder(this, "adhan_play")
            .setSmallIcon(R.drawable.ic_stat_adhan)
            .setContentTitle(title)
            .setContentText(body)
            .setCategory(Notification.CATEGORY_ALARM)
            .setVisibility(Notification.VISIBILITY_PUBLIC);
        // Tapping the notification opens the package's launch activity, or MainActivity if the
        // package declares none.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch == null) {
            launch = new Intent(this, MainActivity.class);
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        b.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Ongoing notifications also use the Stop intent as their delete intent, so swiping one
        // away stops playback; the copy left afterwards simply cancels on tap.
        if (ongoing) {
            Intent stopIntent = new Intent(this, AdhanService.class).setAction(STOP_ACTION);
            PendingIntent pi = PendingIntent.getService(this, 1, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            b.setOngoing(true)
                .setDeleteIntent(pi)
                .addAction(new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.ic_stat_adhan), "Stop", pi).build());
        } else {
            b.setAutoCancel(true).setOnlyAlertOnce(true);
        }
        return b;
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focus) {
        // Both transient and permanent loss end playback, and nothing resumes it when focus
        // returns; other focus changes are ignored.
        if (focus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focus == AudioManager.AUDIOFOCUS_LOSS) {
            stopPlayback(true);
        }
    }

    public final void stopPlayback(boolean showNotice) {
        // Posted tasks are cancelled first so that none runs against the state torn down below.
        handler.removeCallbacksAndMessages(null);
        pending.clear();
        MediaPlayer mp = player;
        if (mp != null) {
            try {
                mp.stop();
            } catch (Exception e) {
            }
            mp.release();
        }
        // Each resource is nulled once it is released, so a repeated call skips it and the next
        // start builds a fresh one.
        this.player = null;
        AudioFocusRequest audioFocusRequest = this.focusRequest;
        if (audioFocusRequest != null) {
            getSystemService(AudioManager.class).abandonAudioFocusRequest(audioFocusRequest);
        }
        this.focusRequest = null;
        PowerManager.WakeLock wakeLock = this.wakeLock;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        this.wakeLock = null;
        // The flag is read before it is cleared, so the notice appears only when a chain was
        // actually running.
        boolean wasPlaying = playing;
        playing = false;
        stopForeground(STOP_FOREGROUND_REMOVE);
        // When playback was running, leave a dismissable copy of its notification behind.
        if (showNotice && wasPlaying && lastTitle.length() > 0) {
            Notification.Builder done = buildNotification(lastTitle, lastBody, false);
            NotificationManager nm = getSystemService(NotificationManager.class);
            nm.notify(7102, done.build());
        }
        // stopSelf runs in every case, so even a stop request that finds nothing playing ends the
        // service.
        stopSelf();
    }

    @Override // android.app.Service
    public final void onDestroy() {
        // The check is skipped when playback is idle, so a destroy that follows stopPlayback does
        // not tear down a second time.
        if (playing) {
            stopPlayback(false);             // stop without leaving a notification
        }
        super.onDestroy();
    }
}
