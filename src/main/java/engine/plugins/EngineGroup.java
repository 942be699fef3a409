/*
 * Creates engines for one activity: the first is booted directly and runs its Dart entrypoint, and
 * later ones are spawned from that first engine over JNI. The constructor ensures the Flutter
 * loader is initialized before any engine exists. Each created engine is kept in a list and given
 * a listener that holds this group and that engine.
 */
package engine.plugins;

import dart.DartEntrypoint;

import app.channels.BaseActivity;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.plugin.platform.PlatformViewsController;

import java.util.ArrayList;
import java.util.List;

import startup.EngineLoader;

public final class EngineGroup {

  /**
   * Index 0 serves as the template that every later engine is spawned from.
   */
  public final ArrayList<Engine> engines = new ArrayList<>();

  public EngineGroup(BaseActivity context, String[] args) {
    EngineLoader loader = FlutterInjector.instance().flutterLoader();
    // Initialization runs at most once per loader, and ensureInitializationComplete blocks until
    // it finishes, using the given arguments.
    if (!loader.initialized) {
      loader.startInitialization(context.getApplicationContext());
      loader.ensureInitializationComplete(context.getApplicationContext(), args);
    }
  }

  public final Engine createEngine(EngineArgs engineOptions) {
    // Extract options that we will later use directly.
    BaseActivity context = engineOptions.activity;
    DartEntrypoint dartEntrypoint = engineOptions.dartEntrypoint;
    String initialRoute = engineOptions.initialRoute;
    List<String> dartEntrypointArgs = engineOptions.dartEntrypointArgs;

    PlatformViewsController platformViewsController = new PlatformViewsController();
    boolean automaticallyRegisterPlugins = engineOptions.automaticallyRegisterPlugins;
    boolean waitForRestorationData = engineOptions.waitForRestorationData;

    // With no entrypoint given, it defaults to the main function in the loader's app bundle path,
    // which requires the loader to be initialized.
    if (dartEntrypoint == null) {
      EngineLoader loader = FlutterInjector.instance().flutterLoader();
      if (!loader.initialized)
        throw new AssertionError("DartEntrypoints can only be created once a FlutterEngine is created.");
      dartEntrypoint = new DartEntrypoint(loader.appInfo.bundlePath, "main");
    }

    Engine flutterEngine;
    if (engines.size() == 0) {
      flutterEngine =
          new Engine(
              context,
              null,
              platformViewsController,
              automaticallyRegisterPlugins,
              waitForRestorationData);
      // The route is sent over the navigation channel before the entrypoint runs, so Dart sees it
      // on start.
      if (initialRoute != null) {
        flutterEngine.navigationChannel.channel.invokeMethod("setInitialRoute", initialRoute, null);
      }
      flutterEngine.dartExecutor.executeEntrypoint(dartEntrypoint, dartEntrypointArgs);
    } else {
      // Spawned engines get the route and arguments through spawn instead of the channel, and it
      // throws unless the template's JNI is still attached.
      Engine templateEngine = engines.get(0);
      if (!templateEngine.flutterJni.isAttached()) {
        throw new IllegalStateException(
            "Spawn can only be called on a fully constructed FlutterEngine");
      }

      FlutterJNI flutterJNI =
          templateEngine.flutterJni.spawn(
              dartEntrypoint.functionName,
              dartEntrypoint.bundlePath,
              initialRoute,
              dartEntrypointArgs,
              Engine.engineId);

      flutterEngine =
          new Engine(context, flutterJNI, platformViewsController, automaticallyRegisterPlugins, waitForRestorationData);
    }

    engines.add(flutterEngine);
    EngineRemovalListener destructionListener = new EngineRemovalListener(this, flutterEngine);
    flutterEngine.engineListeners.add(destructionListener);

    return flutterEngine;
  }
}
