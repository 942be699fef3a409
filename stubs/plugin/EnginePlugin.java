// Stand-in for the Dart engine's plugin interface.
package plugin;

public interface EnginePlugin {
    void onAttachedToEngine(PluginBinding binding);
}
