/*
 * Completes TtsSpeaker setup when the text-to-speech engine reports its init, then replays any
 * speak request that arrived before that.
 */
package app.adhan.playback;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

import channels.MethodCall;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final TtsSpeaker owner;

    public TtsInitListener(TtsSpeaker ttsSpeaker) {
        this.owner = ttsSpeaker;
    }

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public final void onInit(int status) {
        TtsSpeaker ttsSpeaker = this.owner;
        // initialized is set even on failure, which lets speak refuse later calls at once rather
        // than queue them.
        ttsSpeaker.ready = status == TextToSpeech.SUCCESS;
        ttsSpeaker.initialized = true;
        if (ttsSpeaker.ready) {
            TextToSpeech textToSpeech = ttsSpeaker.tts;
            // Arabic counts as available unless setLanguage reports missing data or no support.
            Integer languageResult = textToSpeech != null ? Integer.valueOf(textToSpeech.setLanguage(new Locale("ar"))) : null;
            // A null engine counts as available.
            ttsSpeaker.arabicAvailable = (languageResult == null || languageResult.intValue() != TextToSpeech.LANG_MISSING_DATA) && (languageResult == null || languageResult.intValue() != TextToSpeech.LANG_NOT_SUPPORTED);
            TextToSpeech textToSpeech2 = ttsSpeaker.tts;
            if (textToSpeech2 != null) {
                // 0.75 matches the default rate that speak uses when no rate is given.
                textToSpeech2.setSpeechRate(0.75f);
            }
            TextToSpeech textToSpeech3 = ttsSpeaker.tts;
            if (textToSpeech3 != null) {
                textToSpeech3.setOnUtteranceProgressListener(new SpeechProgressListener(ttsSpeaker));
            }
        }
        MethodCall methodCall = ttsSpeaker.pendingCall;
        if (methodCall != null) {
            // The queued call is cleared before speak so it is not queued again, and pendingResult
            // is passed unchanged so speak does not answer it as superseded. After a failed init,
            // that call gets "speak-refused".
            ttsSpeaker.pendingCall = null;
            ttsSpeaker.speak(methodCall, ttsSpeaker.pendingResult);
        }
    }
}
