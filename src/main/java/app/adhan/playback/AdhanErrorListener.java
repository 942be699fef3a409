/*
 * Recovers from a failed adhan sound: it logs the label with both error codes, releases and clears
 * the service's player, and posts AdhanServiceTask to move on to the next sound.
 */
package app.adhan.playback;

import android.media.MediaPlayer;
import android.util.Log;

import life.iqraquran.app.AdhanService;

public final class AdhanErrorListener implements MediaPlayer.OnErrorListener {

    public final String label;
    public final AdhanService service;

    public AdhanErrorListener(String label, AdhanService service) {
        this.label = label;
        this.service = service;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer player, int what, int extra) {
        AdhanService adhanService = this.service;
        Log.w("QTC-adhan", this.label + " failed (" + what + "/" + extra + ")");
        player.release();
        adhanService.player = null;
        adhanService.handler.post(new AdhanServiceTask(adhanService, 1));
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }
}
