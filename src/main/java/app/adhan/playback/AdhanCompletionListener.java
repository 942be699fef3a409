/*
 * Handles the end of a MediaPlayer track for one of two owners, chosen by kind. Kind 0 releases
 * the AdhanService player and then either stops playback or moves on to the next queued sound. Any
 * other kind ends an AudioPlayerController session with reason "ended".
 */
package app.adhan.playback;

import android.media.MediaPlayer;

import life.iqraquran.app.AdhanService;

public final class AdhanCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int kind;

    public final Object target;

    public AdhanCompletionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        switch (kind) {
            case 0:
                AdhanService adhanService = (AdhanService) target;
                mediaPlayer.release();
                adhanService.player = null;
                if (adhanService.pending.isEmpty()) {
                    adhanService.stopPlayback(true);
                    return;
                } else {
                    // The next sound starts 700 ms later, and only if the service is still playing
                    // by then.
                    adhanService.handler.postDelayed(new AdhanServiceTask(adhanService, 2), 700L);
                    return;
                }
            default:
                ((AudioPlayerController) target).stopWith("ended", null);
                return;
        }
    }
}
