package engine.plugins;

/** Removes an engine from its group when the engine is destroyed. */
public final class EngineRemovalListener {
    public final EngineGroup group;
    public final Engine engine;

    public EngineRemovalListener(EngineGroup group, Engine engine) {
        this.group = group;
        this.engine = engine;
    }

    public void onEngineWillDestroy() {
        group.engines.remove(engine);
    }
}
