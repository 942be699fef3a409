// Stand-in for the Dart engine's injector: its shared instance hands out the engine loader.
package io.flutter;

import startup.EngineLoader;

public final class FlutterInjector {
    private static FlutterInjector instance;
    private final EngineLoader flutterLoader = new EngineLoader();

    public static synchronized FlutterInjector instance() {
        if (instance == null) instance = new FlutterInjector();
        return instance;
    }

    public EngineLoader flutterLoader() {
        return flutterLoader;
    }
}
