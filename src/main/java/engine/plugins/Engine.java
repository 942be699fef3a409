package engine.plugins;

import app.channels.BaseActivity;

import dart.DartExecutor;

import host.ChannelHandle;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.plugin.platform.PlatformViewsController;
import io.flutter.plugin.platform.PlatformViewsController2;
import io.flutter.plugin.platform.PlatformViewsControllerDelegator;

import java.util.ArrayList;

/**
 * One engine: its messenger, renderer, platform-views controllers and plugin registry. A null
 * FlutterJNI means a fresh native engine; a spawned one comes already attached.
 */
public final class Engine {
    public static long engineId;
    public final FlutterJNI flutterJni;
    public final DartExecutor dartExecutor = new DartExecutor();
    public final FlutterRenderer renderer = new FlutterRenderer();
    public final PlatformViewsController platformViewsController;
    public final PlatformViewsController2 secondaryPlatformViewsController = new PlatformViewsController2();
    public final PlatformViewsControllerDelegator platformViewsDelegate = new PlatformViewsControllerDelegator();
    public final ChannelHandle navigationChannel = new ChannelHandle(dartExecutor, 0);
    public final ArrayList<EngineRemovalListener> engineListeners = new ArrayList<>();
    public final EngineConnectionRegistry registry;

    public Engine(BaseActivity context, FlutterJNI flutterJni, PlatformViewsController platformViewsController,
            boolean automaticallyRegisterPlugins, boolean waitForRestorationData) {
        this.flutterJni = flutterJni != null ? flutterJni : new FlutterJNI();
        if (!this.flutterJni.isAttached()) this.flutterJni.attachToNative();
        engineId++;
        this.platformViewsController = platformViewsController;
        platformViewsDelegate.platformViewsController = platformViewsController;
        platformViewsDelegate.platformViewsController2 = secondaryPlatformViewsController;
        registry = new EngineConnectionRegistry(context, this, FlutterInjector.instance().flutterLoader());
    }

    /** Tells the listeners first, then releases the native engine. */
    public void destroy() {
        for (EngineRemovalListener listener : new ArrayList<>(engineListeners)) listener.onEngineWillDestroy();
        flutterJni.detachFromNativeAndReleaseResources();
    }
}
