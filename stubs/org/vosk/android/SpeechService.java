// Stand-in for the Vosk speech service and the microphone (no device here): the host hands what
// the microphone heard to hear(text), which the listening service recognizes.
package org.vosk.android;

import org.vosk.Recognizer;

public final class SpeechService {
    private static SpeechService listening;
    private final Recognizer recognizer;
    private RecognitionListener listener;

    public SpeechService(Recognizer recognizer, float sampleRate) {
        this.recognizer = recognizer;
    }

    public boolean startListening(RecognitionListener listener) {
        synchronized (SpeechService.class) {
            if (this.listener != null) return false;
            this.listener = listener;
            listening = this;
        }
        return true;
    }

    /** The host's part: the microphone heard this phrase. Returns false when nobody listens. */
    public static boolean hear(String text) {
        SpeechService service;
        synchronized (SpeechService.class) {
            service = listening;
        }
        if (service == null) return false;
        service.recognizer.accept(text);
        service.listener.onPartialResult(service.recognizer.getPartialResult());
        service.listener.onResult(service.recognizer.getResult());
        return true;
    }

    public boolean stop() {
        RecognitionListener l;
        synchronized (SpeechService.class) {
            l = listener;
            listener = null;
            if (listening == this) listening = null;
        }
        if (l != null) l.onFinalResult(recognizer.getResult());
        return l != null;
    }

    public void shutdown() {
        synchronized (SpeechService.class) {
            listener = null;
            if (listening == this) listening = null;
        }
    }
}
