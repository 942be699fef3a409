package app.channels;

import engine.plugins.EngineConnectionRegistry;

import java.util.Collections;

import org.vosk.android.RecognitionListener;

/**
 * Kind 10 listens to the speech service for the voice registry: each hypothesis becomes an event
 * with its text, and an error becomes event "error".
 */
public final class PigeonReply implements RecognitionListener {
    public final int kind;
    public final Object target;

    public PigeonReply(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onPartialResult(String hypothesis) {
        send("partial", hypothesis, "partial");
    }

    @Override
    public void onResult(String hypothesis) {
        send("result", hypothesis, "text");
    }

    @Override
    public void onFinalResult(String hypothesis) {
        send("final", hypothesis, "text");
    }

    @Override
    public void onError(Exception exception) {
        ((EngineConnectionRegistry) target).sendEvent("error", Collections.singletonMap("error", String.valueOf(exception.getMessage())));
    }

    private void send(String event, String hypothesis, String key) {
        EngineConnectionRegistry registry = (EngineConnectionRegistry) target;
        registry.sendEvent(event, Collections.singletonMap("text", EngineConnectionRegistry.optJsonString(registry, hypothesis, key)));
    }
}
