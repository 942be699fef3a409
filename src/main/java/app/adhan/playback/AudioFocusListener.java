/*
 * Listens for audio focus changes on behalf of an AudioPlayerController and stops its playback
 * when focus is lost, either for a while or for good.
 */
package app.adhan.playback;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final AudioPlayerController session;

    public AudioFocusListener(AudioPlayerController audioPlayerController) {
        this.session = audioPlayerController;
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focusChange) {
        // Both losses end playback. Duck-able losses and focus gains are ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // The reason "ended" is the same one a finished track reports, so callers see no
            // separate focus-loss reason.
            session.stopWith("ended", null);
        }
    }
}
