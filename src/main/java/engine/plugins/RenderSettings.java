package engine.plugins;

/** The render mode that software rendering selects. */
public final class RenderSettings {
    public static final RenderSettings current = new RenderSettings("software");
    public final String value;

    public RenderSettings(String value) {
        this.value = value;
    }
}
