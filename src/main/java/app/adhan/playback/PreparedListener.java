/*
 * Starts a prepared track at the requested offset and, when a duration is given, arms a timeout on
 * the session's main handler that ends the track later.
 */
package app.adhan.playback;

import android.media.MediaPlayer;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final int duration;
    public final MediaPlayer player;
    public final AudioPlayerController session;
    public final int seek;
    public final String token;

    public PreparedListener(int seek, MediaPlayer mediaPlayer, int duration, AudioPlayerController audioPlayerController, String token) {
        this.seek = seek;
        this.player = mediaPlayer;
        this.duration = duration;
        this.session = audioPlayerController;
        this.token = token;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        if (seek > 0) {
            player.seekTo(seek);
        }
        player.start();
        // For example, duration 30000 and seek 5000 arm a 25000 ms timer. The token lets
        // DispatchTask kind 1 ignore the timer if another track has started. A duration not above
        // seek arms no timer.
        if (duration > seek) {
            DispatchTask dispatchTask = new DispatchTask(1, session, token);
            session.timeoutTask = dispatchTask;
            session.mainHandler.postDelayed(dispatchTask, duration - seek);
        }
    }
}
