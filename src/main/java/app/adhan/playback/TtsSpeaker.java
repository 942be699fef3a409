package app.adhan.playback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import channels.MethodCall;

import reply.MethodResult;

import pairs.KeyValue;

import maps.LookupUtil;

public final class TtsSpeaker {
    public boolean ready;
    /** Set once the engine has reported its init, whether or not it succeeded. */
    public boolean initialized;
    public boolean arabicAvailable;
    public TextToSpeech tts;
    public MethodCall pendingCall;
    public MethodResult pendingResult;

    /**
     * Replies at most once. The pending result is cleared before posting, so a second call finds
     * null and returns.
     */
    public final void finish(String error, boolean ok) {
        MethodResult methodResult = this.pendingResult;
        if (methodResult == null) {
            return;
        }
        this.pendingResult = null;
        new Handler(Looper.getMainLooper()).post(new SpeechResultTask(methodResult, ok, error));
    }

    public final void speak(MethodCall methodCall, MethodResult methodResult) {
        // A caller still waiting is answered before this request takes its place: before init only
        // the latest request is kept, and after it QUEUE_FLUSH below drops the earlier utterance.
        if (this.pendingResult != methodResult) {
            finish("superseded", false);
        }
        // After a failed init nothing can speak, so the caller is refused at once.
        if (!this.ready && this.initialized) {
            this.pendingResult = methodResult;
            finish("speak-refused", false);
            return;
        }
        if (!this.ready) {
            this.pendingCall = methodCall;
            this.pendingResult = methodResult;
            return;
        }
        if (!this.arabicAvailable) {
            if (methodResult != null) {
                methodResult.success(LookupUtil.mapOf(new KeyValue[] {new KeyValue("ok", Boolean.FALSE), new KeyValue("error", "no-arabic-voice")}));
                return;
            }
            return;
        }
        String text = (String) methodCall.argument("text");
        if (text == null) {
            text = "";
        }
        Double rate = (Double) methodCall.argument("rate");
        // rate must arrive as a Double, and a null rate falls back to 0.75.
        float speechRate = (float) (rate != null ? rate.doubleValue() : 0.75d);
        TextToSpeech textToSpeech = this.tts;
        if (textToSpeech != null) {
            textToSpeech.setSpeechRate(speechRate);
        }
        // Stored before speaking so that progress callbacks can answer this caller.
        this.pendingResult = methodResult;
        String utteranceId = "qtc-" + System.currentTimeMillis();
        TextToSpeech textToSpeech2 = this.tts;
        // QUEUE_FLUSH drops any utterance still playing. A missing engine or a failed speak
        // replies "speak-refused" at once.
        Integer speakResult = textToSpeech2 != null ? Integer.valueOf(textToSpeech2.speak(text, TextToSpeech.QUEUE_FLUSH, new Bundle(), utteranceId)) : null;
        if (speakResult == null || speakResult.intValue() != TextToSpeech.SUCCESS) {
            finish("speak-refused", false);
        }
    }
}
