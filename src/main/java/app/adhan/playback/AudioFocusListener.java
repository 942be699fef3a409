package app.adhan.playback;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final AudioPlayerController session;

    public AudioFocusListener(AudioPlayerController audioPlayerController) {
        this.session = audioPlayerController;
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focusChange) {
        AudioPlayerController audioPlayerController = this.session;
        // -1 and -2 are AUDIOFOCUS_LOSS and AUDIOFOCUS_LOSS_TRANSIENT, and both end playback.
        // Duck-able losses and focus gains are ignored.
        if (focusChange == -2 || focusChange == -1) {
            audioPlayerController.stopWith("ended", null);
        }
    }
}
