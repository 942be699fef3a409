package app.adhan.playback;

import android.os.Handler;
import android.os.Looper;

import engine.plugins.EngineConnectionRegistry;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.vosk.Model;
import org.vosk.Recognizer;
import org.vosk.android.SpeechService;

/**
 * Loads the model once and starts listening, with the grammar when one is given. The .loading
 * marker stays only if loading kills the process, so the next start reports the model too big.
 */
public final class GrammarRecognizerTask implements Runnable {
    public final EngineConnectionRegistry registry;
    public final List<String> grammar;

    public GrammarRecognizerTask(EngineConnectionRegistry registry, List<String> grammar) {
        this.registry = registry;
        this.grammar = grammar;
    }

    @Override
    public void run() {
        try {
            if (registry.getModel() == null) {
                registry.getLoadingMarker().createNewFile();
                try {
                    registry.setModel(new Model(registry.getModelDir().getPath()));
                } finally {
                    registry.getLoadingMarker().delete();
                }
            }
            Recognizer recognizer = grammar == null ? new Recognizer(registry.getModel(), 16000f)
                    : new Recognizer(registry.getModel(), 16000f, new JSONArray(grammar).toString());
            SpeechService service = new SpeechService(recognizer, 16000f);
            registry.activityBinding = service;
            new Handler(Looper.getMainLooper()).post(new DispatchTask(4, service, registry));
        } catch (Exception e) {
            registry.sendEvent("error", Collections.singletonMap("error", String.valueOf(e.getMessage())));
        }
    }
}
