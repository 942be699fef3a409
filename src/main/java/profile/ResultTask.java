package profile;

import engine.plugins.EngineConnectionRegistry;

import java.io.Serializable;

/** Reports a profile writer's result to its DiagnosticsCallback. */
public final class ResultTask implements Runnable {
    public final EngineConnectionRegistry registry;
    public final int code;
    public final Serializable data;

    public ResultTask(EngineConnectionRegistry registry, int code, Serializable data) {
        this.registry = registry;
        this.code = code;
        this.data = data;
    }

    @Override
    public void run() {
        ((DiagnosticsCallback) registry.activityAwarePlugins).onResultReceived(code, data);
    }
}
