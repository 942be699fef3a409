// Stand-in for the Dart engine's plugin binding: what a plugin gets when it joins an engine.
package plugin;

import android.content.Context;

import dart.DartExecutor;

import engine.plugins.Engine;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

public final class PluginBinding {
    public final Context context;
    public final Engine engine;
    public final DartExecutor messenger;
    public final FlutterRenderer renderer;

    public PluginBinding(Context context, Engine engine, DartExecutor messenger, FlutterRenderer renderer) {
        this.context = context;
        this.engine = engine;
        this.messenger = messenger;
        this.renderer = renderer;
    }
}
