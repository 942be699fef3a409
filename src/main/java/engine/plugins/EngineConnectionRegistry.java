/*
 * Keeps one of three kinds of state in the same untyped fields, chosen by the constructor used,
 * and each method casts those fields back to the types its mode stored. Built with an Engine, it
 * registers plugins once per class, gives each the same PluginBinding, and attaches or detaches
 * activity-aware plugins while wiring the engine's two platform-view controllers to an activity.
 * Built with a VoiceListener and a base directory, it holds model paths, the loaded Model and the
 * running SpeechService, and posts events to the main thread. Built with an AssetManager and
 * Executor, it holds a profile file and an SDK-matched version and runs tasks on the executor.
 */
package engine.plugins;

import activity.ActivityAwarePlugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.util.Log;
import android.view.Surface;

import androidx.lifecycle.Lifecycle;

import dart.DartExecutor;

import app.channels.BaseActivity;
import host.ChannelHandle;

import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.plugin.platform.PlatformViewsController;
import io.flutter.plugin.platform.PlatformViewsController2;
import io.flutter.plugin.platform.PlatformViewsControllerDelegator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.vosk.Model;
import org.vosk.android.SpeechService;

import plugin.EnginePlugin;
import plugin.PluginBinding;

import profile.DiagnosticsCallback;
import profile.ProfileVersions;
import profile.ResultTask;

import startup.EngineLoader;

import app.adhan.playback.DispatchTask;

import tracing.TraceSection;

import voice.VoiceListener;

/**
 * Holds the plugins attached to an {@link Engine}. Depending on the constructor used, the same
 * fields also hold the state of the speech model store or of the profile writer.
 */
public final class EngineConnectionRegistry {
    /**
     * Plugin mode: the attached activity, whose non-null value is what isAttachedToActivity tests.
     * Speech mode: the loaded Model, read and written by getModel and setModel.
     */
    public Object exclusiveActivity;
    /**
     * Plugin mode: the ActivityBinding handed to activity-aware plugins. Speech mode: the running
     * SpeechService, cleared by stopSpeech.
     */
    public Object activityBinding;
    /**
     * Plugin mode: map from plugin class to instance. Speech mode: the VoiceListener. Profile
     * mode: the Executor used by postToExecutor.
     */
    public final Object plugins;
    /**
     * Plugin mode: the activity-aware subset of the plugins, by class. Speech mode: a main-looper
     * Handler for sendEvent. Profile mode: the DiagnosticsCallback told about compressed assets.
     */
    public final Object activityAwarePlugins;
    /**
     * Plugin mode: the owning Engine. Speech mode: the model root directory. Profile mode: the
     * profile version bytes, or null when the SDK has none.
     */
    public final Object engine;
    /**
     * Plugin mode: the EngineLoader. Speech mode: the model directory inside the root. Profile
     * mode: the profile output file.
     */
    public final Object loader;
    /**
     * Plugin mode: the PluginBinding shared by all plugins. Speech mode: the loading-marker file.
     * Profile mode: the APK name.
     */
    public final Object pluginBinding;
    /**
     * Selects onReattachedToActivityForConfigChanges over onAttachedToActivity in
     * attachToActivity, which resets it to false afterwards.
     */
    public boolean reattaching;

    /**
     * Only builds paths: baseDir/vosk, baseDir/vosk/vosk-model-ar-mgb2-0.4 and
     * baseDir/vosk/.loading; nothing is created on disk here.
     */
    public EngineConnectionRegistry(VoiceListener listener, File baseDir) {
        plugins = listener;
        // Bound to the main looper so events posted by sendEvent run on the main thread whatever
        // thread calls it.
        activityAwarePlugins = new Handler(Looper.getMainLooper());
        engine = new File(baseDir, "vosk");
        loader = new File((File) engine, "vosk-model-ar-mgb2-0.4");
        pluginBinding = new File((File) engine, ".loading");
    }

    public EngineConnectionRegistry(Context context, Engine engine, EngineLoader loader) {
        plugins = new HashMap<>();
        this.activityAwarePlugins = new HashMap<>();
        reattaching = false;
        this.engine = engine;
        this.loader = loader;
        DartExecutor dartExecutor = engine.dartExecutor;
        FlutterRenderer renderer = engine.renderer;
        // One binding built from the engine's executor and renderer is passed to every plugin that
        // add attaches.
        pluginBinding = new PluginBinding(context, engine, dartExecutor, renderer);
    }

    public EngineConnectionRegistry(AssetManager manager, Executor executor, DiagnosticsCallback callback,
            String apkName, File profileFile) {
        reattaching = false;
        plugins = executor;
        this.activityAwarePlugins = callback;
        pluginBinding = apkName;
        loader = profileFile;
        int sdk = Build.VERSION.SDK_INT;
        // Pick the profile format version that matches the running platform; none before API 27.
        byte[] version = null;
        // SDK 35 and above skip the switch as well, so version stays null there too; for example
        // SDK 29 selects FOR_SDK_28 and SDK 26 gets null.
        if (sdk <= 34) {
            switch (sdk) {
                case 27:
                    version = ProfileVersions.FOR_SDK_27;
                    break;
                case 28:
                case 29:
                case 30:
                    version = ProfileVersions.FOR_SDK_28;
                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                    version = ProfileVersions.FOR_SDK_31;
                    break;
                default:
                    break;
            }
        }
        engine = version;
    }

    /**
     * A plugin is stored before onAttachedToEngine runs. An activity-aware plugin added while an
     * activity is attached is attached at once, so late plugins catch up with the current
     * activity.
     */
    public void add(EnginePlugin plugin) {
        TraceSection.begin("FlutterEngineConnectionRegistry#add " + plugin.getClass().getSimpleName());
        try {
                Class<? extends EnginePlugin> clazz = plugin.getClass();
                HashMap<Class, EnginePlugin> map = (HashMap) plugins;
                // Keyed on the concrete class, so a second instance of an already registered class
                // is logged and dropped without being attached.
                if (map.containsKey(clazz)) {
                    Log.w("FlutterEngineCxnRegstry", "Attempted to register plugin (" + plugin + ") but it was already registered with this FlutterEngine (" + engine + ").");
                    return;
                }
                map.put(plugin.getClass(), plugin);
                plugin.onAttachedToEngine((PluginBinding) pluginBinding);
                if (plugin instanceof ActivityAwarePlugin) {
                    ActivityAwarePlugin aware = (ActivityAwarePlugin) plugin;
                    ((HashMap) activityAwarePlugins).put(plugin.getClass(), aware);
                    if (isAttachedToActivity()) {
                        aware.onAttachedToActivity((ActivityBinding) activityBinding);
                    }
                }

        }
        finally {
            // Runs on the duplicate early return too, keeping the trace section opened above
            // balanced.
            Trace.endSection();
        }
    }

    /**
     * Unhooks both controllers' channel handlers and drops their context, which lets a later
     * attachToActivity pass its single-attachment assertions. Nulling exclusiveActivity makes
     * isAttachedToActivity false.
     */
    public void clearActivityState(){
        Engine current = (Engine) this.engine;
        PlatformViewsController controller = current.platformViewsController;
        ChannelHandle channel = controller.platformViewsChannel;
        if (channel != null) {
            channel.handler = null;
        }
        // Views are disposed while the controller still holds its context and renderer, which are
        // nulled just after.
        controller.disposeViews();
        controller.platformViewsChannel = null;
        controller.context = null;
        controller.renderer = null;
        PlatformViewsController2 secondary = current.secondaryPlatformViewsController;
        ChannelHandle secondaryChannel = secondary.platformViewsChannel;
        if (secondaryChannel != null) {
            secondaryChannel.handler = null;
        }
        Surface surface = secondary.overlaySurface;
        // The overlay surface is released before its references are dropped, and only when one
        // exists.
        if (surface != null) {
            surface.release();
            secondary.overlaySurface = null;
            secondary.overlaySurfaceControl = null;
        }
        secondary.platformViewsChannel = null;
        secondary.context = null;
        exclusiveActivity = null;
        activityBinding = null;
    }

    /**
     * Stops then shuts down the service. Any error from either call is ignored, and the field is
     * cleared even when no service was running.
     */
    public void stopSpeech(){
        SpeechService currentSpeechService = (SpeechService) this.activityBinding;
        if (currentSpeechService != null) {
            try { currentSpeechService.stop(); currentSpeechService.shutdown(); } catch (Throwable ignored) {}
        }
        this.activityBinding = null;
    }

    /**
     * The ActivityBinding is built before plugins are notified so each receives it. Both
     * controllers must be detached first (via clearActivityState or detachFromActivity), or an
     * AssertionError is thrown; if the second assertion fires, the first controller stays
     * attached.
     */
    public void attachToActivity(BaseActivity baseActivity, Lifecycle lifecycle) {
        this.activityBinding = new ActivityBinding(baseActivity, lifecycle);
        this.exclusiveActivity = baseActivity;
        Engine engine = (Engine) this.engine;
        PlatformViewsControllerDelegator delegate = engine.platformViewsDelegate;
        PlatformViewsController controller = delegate.platformViewsController;
        if (controller.context != null) {
            throw new AssertionError("A PlatformViewsController can only be attached to a single output target.\nattach was called while the PlatformViewsController was already attached.");
        }
        controller.context = baseActivity;
        controller.renderer = engine.renderer;
        DartExecutor dartExecutor = engine.dartExecutor;
        // The two controllers get separate channel handles on the same executor, numbered 21 here
        // and 20 for the secondary.
        controller.platformViewsChannel = new ChannelHandle(dartExecutor, 21);
        PlatformViewsController2 secondary = delegate.platformViewsController2;
        if (secondary.context != null) {
            throw new AssertionError("A PlatformViewsController can only be attached to a single output target.\nattach was called while the PlatformViewsController was already attached.");
        }
        secondary.context = baseActivity;
        (secondary.platformViewsChannel = new ChannelHandle(dartExecutor, 20)).handler = secondary.channelHandler;
        // Calls on the primary channel go to the delegator itself, while the secondary channel
        // uses its controller's own handler.
        controller.platformViewsChannel.handler = delegate;
        for (ActivityAwarePlugin aware : (Collection<ActivityAwarePlugin>) ((HashMap) this.activityAwarePlugins).values()) {
            if (this.reattaching) {
                aware.onReattachedToActivityForConfigChanges((ActivityBinding) this.activityBinding);
            } else {
                aware.onAttachedToActivity((ActivityBinding) this.activityBinding);
            }
        }

        // Reset after the loop so only this one attach pass counts as a reattach.
        this.reattaching = false;
    }


    /**
     * Plugins are told of the detach before clearActivityState drops the binding and controller
     * wiring. With no activity attached, it only logs an error.
     */
    public void detachFromActivity(){
        if (isAttachedToActivity()) {
            TraceSection.begin("FlutterEngineConnectionRegistry#detachFromActivity");
            try {
                for (ActivityAwarePlugin aware : (Collection<ActivityAwarePlugin>) ((HashMap) this.activityAwarePlugins).values()) {
                    aware.onDetachedFromActivity();
                }
                clearActivityState();
            } finally {
                Trace.endSection();
            }
        } else {
            Log.e("FlutterEngineCxnRegstry", "Attempted to detach plugins from an Activity when no Activity was attached.");
        }
    }

    /**
     * Same as detachFromActivity but silent when nothing is attached.
     */
    public void detachIfAttached() {
        if (isAttachedToActivity()) {
            detachFromActivity();
        }
    }

    public boolean isAttachedToActivity(){
        return this.exclusiveActivity != null;
    }

    public File getLoadingMarker() { return (File) this.pluginBinding; }
    public File getModelDir() { return (File) this.loader; }
    public File getModelRoot() { return (File) this.engine; }
    public SpeechService getSpeechService() { return (SpeechService) this.activityBinding; }
    public Model getModel() { return (Model) this.exclusiveActivity; }
    public void setModel(Model model) { this.exclusiveActivity = model; }

    /**
     * True only when both the am and conf subdirectories exist, so an extraction that stopped
     * before creating either reads as not installed.
     */
    public boolean isModelInstalled() {
        File dest = (File) this.loader;
        return new File(dest, "am").isDirectory() && new File(dest, "conf").isDirectory();
    }

    /**
     * openFd only works for assets stored uncompressed and throws FileNotFoundException otherwise.
     * When that message mentions compression, the callback is told and null is returned; other
     * IOExceptions propagate to the caller.
     */
    public FileInputStream openAssetStream(AssetManager am, String p) throws IOException {
        try {
            return am.openFd(p).createInputStream();
        } catch (FileNotFoundException e) {
            String msg = e.getMessage();
            if (msg != null && msg.contains("compressed")) ((DiagnosticsCallback) this.activityAwarePlugins).onCompressedAsset();
        }
        return null;
    }

    /**
     * Wraps the code and payload with this registry in a ResultTask and runs it on the executor
     * given to the profile constructor.
     */
    public void postToExecutor(int what, Serializable obj) {
        ResultTask runnable = new ResultTask(this, what, obj);
        ((Executor) this.plugins).execute(runnable);
    }

    public void sendEvent(String event, Map extra) {
        // Copies extra so the caller's map is untouched; a null extra throws a
        // NullPointerException here. The event key overwrites any event entry already in extra,
        // e.g. sendEvent("ready", {progress=1}) posts {progress=1, event=ready}.
        HashMap<String, Object> data = new HashMap<>(extra);
        data.put("event", event);
        ((Handler) this.activityAwarePlugins).post(new DispatchTask(5, this, data));
    }

    public static void unzip(File zip, File outDir) throws IOException {
        try (FileInputStream fin = new FileInputStream(zip);
             BufferedInputStream bin = new BufferedInputStream(fin, 8192);
             ZipInputStream zin = new ZipInputStream(bin)) {
            ZipEntry e;
            byte[] buf = new byte[8192];
            while ((e = zin.getNextEntry()) != null) {
                File out = new File(outDir, e.getName());
                String canon = out.getCanonicalPath();
                // Reject entries that would be written outside the target directory.
                if (!canon.startsWith(outDir.getCanonicalPath() + File.separator))
                    throw new SecurityException("zip entry outside target: " + e.getName());
                if (e.isDirectory()) { out.mkdirs(); }
                else {
                    // Parent directories are created for each file because a file entry may come
                    // before its directory entry, or have none.
                    File parent = out.getParentFile(); if (parent != null) parent.mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        // Reads until the end of the current entry, where read returns -1, then
                        // closeEntry moves to the next.
                        int n; while ((n = zin.read(buf)) >= 0) os.write(buf, 0, n);
                    }
                }
                zin.closeEntry();
            }
        }
    }

    /**
     * Sums file lengths recursively. A directory whose listing fails counts as 0, and a missing
     * path has length 0. Example: a directory holding files of 10 and 20 bytes plus a subdirectory
     * with a 5-byte file gives 35.
     */
    public static long directorySize(File f) {
        long total = 0;
        if (f.isDirectory()) {
            File[] kids = f.listFiles(); if (kids == null) kids = new File[0];
            for (File k : kids) total += directorySize(k); }
        else total = f.length();
        return total;
    }

    public static final String optJsonString(EngineConnectionRegistry registry, String json, String key) {
        // A null json is parsed as an empty object. A missing key or a parse error yields an empty
        // string, so the caller never gets null.
        try { return new JSONObject(json != null ? json : "{}").optString(key, ""); }
        catch (Throwable ignored) { return ""; }
    }
}
