// Stand-in for the Dart engine's plugin binding: what a plugin gets when it joins an engine.
package plugin;

import android.content.Context;

import dart.DartExecutor;

import engine.plugins.Engine;

import io.flutter.embedding.engine.renderer.j_2;

public final class PluginBinding {
    public final Context context;
    public final Engine engine;
    public final DartExecutor messenger;
    public final j_2 renderer;

    public PluginBinding(Context context, Engine engine, DartExecutor messenger, j_2 renderer) {
        this.context = context;
        this.engine = engine;
        this.messenger = messenger;
        this.renderer = renderer;
    }
}
