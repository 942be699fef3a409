// Stand-in for the Dart engine's injector and platform-views delegate: v() is the shared injector,
// whose c is the engine loader; a delegate's c and d are the two platform-views controllers.
package androidx.lifecycle;

import startup.EngineLoader;

public final class A_2 {
    private static A_2 instance;
    public Object c;
    public Object d;

    public static synchronized A_2 v() {
        if (instance == null) {
            instance = new A_2();
            instance.c = new EngineLoader();
        }
        return instance;
    }
}
