// Stand-in for the Dart engine's native interface: no native engine runs here, so this only keeps
// whether it is attached, which spawning needs.
package io.flutter.embedding.engine;

import java.util.List;

public final class FlutterJNI {
    private boolean attached;

    public boolean isAttached() {
        return attached;
    }

    public void attachToNative() {
        attached = true;
    }

    public void detachFromNativeAndReleaseResources() {
        attached = false;
    }

    public FlutterJNI spawn(String entrypoint, String bundlePath, String initialRoute, List args, long engineId) {
        if (!attached) throw new IllegalStateException("Spawn can only be called on an attached engine");
        FlutterJNI spawned = new FlutterJNI();
        spawned.attachToNative();
        return spawned;
    }
}
