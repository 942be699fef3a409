package engine.plugins;

import androidx.lifecycle.A_2;

import app.channels.BaseActivity;

import dart.DartExecutor;

import host.ChannelHandle;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.renderer.j_2;
import io.flutter.plugin.platform.h_2;
import io.flutter.plugin.platform.i_2;

import java.util.ArrayList;

import startup.EngineLoader;

/**
 * One engine: its messenger, renderer, platform-views controllers and plugin registry. A null
 * FlutterJNI means a fresh native engine; a spawned one comes already attached.
 */
public final class Engine {
    public static long engineId;
    public final FlutterJNI flutterJni;
    public final DartExecutor dartExecutor = new DartExecutor();
    public final j_2 renderer = new j_2();
    public final i_2 platformViewsController;
    public final h_2 secondaryPlatformViewsController = new h_2();
    public final A_2 platformViewsDelegate = new A_2();
    public final ChannelHandle navigationChannel = new ChannelHandle(dartExecutor, 0);
    public final ArrayList<EngineRemovalListener> engineListeners = new ArrayList<>();
    public final EngineConnectionRegistry registry;

    public Engine(BaseActivity context, FlutterJNI flutterJni, i_2 platformViewsController,
            boolean automaticallyRegisterPlugins, boolean waitForRestorationData) {
        this.flutterJni = flutterJni != null ? flutterJni : new FlutterJNI();
        if (!this.flutterJni.isAttached()) this.flutterJni.attachToNative();
        engineId++;
        this.platformViewsController = platformViewsController;
        platformViewsDelegate.c = platformViewsController;
        platformViewsDelegate.d = secondaryPlatformViewsController;
        registry = new EngineConnectionRegistry(context, this, (EngineLoader) A_2.v().c);
    }

    /** Tells the listeners first, then releases the native engine. */
    public void destroy() {
        for (EngineRemovalListener listener : new ArrayList<>(engineListeners)) listener.onEngineWillDestroy();
        flutterJni.detachFromNativeAndReleaseResources();
    }
}
