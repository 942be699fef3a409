/*
 * Ends an AudioPlayerController session when its MediaPlayer fails, reporting the codes as
 * "player-<what>-<extra>". For example, what 1 and extra 0 give "player-1-0". Returning true keeps
 * the completion listener from also firing.
 */
package app.adhan.playback;

import android.media.MediaPlayer;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final AudioPlayerController sink;

    public PlayerErrorListener(AudioPlayerController audioPlayerController) {
        this.sink = audioPlayerController;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        sink.stopWith("error", "player-" + what + "-" + extra);
        return true;
    }
}
