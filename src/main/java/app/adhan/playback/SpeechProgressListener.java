/*
 * Relays text-to-speech progress to its TtsSpeaker: completion answers ok with no error, either
 * error callback answers not ok, and the start event is ignored.
 */
package app.adhan.playback;

import android.speech.tts.UtteranceProgressListener;

public final class SpeechProgressListener extends UtteranceProgressListener {
    public final TtsSpeaker owner;

    public SpeechProgressListener(TtsSpeaker ttsSpeaker) {
        this.owner = ttsSpeaker;
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onDone(String utteranceId) {
        this.owner.finish(null, true);
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onStart(String utteranceId) {
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onError(String utteranceId) {
        this.owner.finish("tts-error", false);
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onError(String utteranceId, int errorCode) {
        // This overload adds the engine's code to the reason, so code 5 gives "tts-error-5". Only
        // the first finish for a request replies, since finish clears the pending result.
        this.owner.finish("tts-error-" + errorCode, false);
    }
}
