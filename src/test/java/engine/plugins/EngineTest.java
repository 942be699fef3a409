/*
 * Covers the engine lifecycle around MainActivity. An EngineGroup runs the Dart entrypoint only on
 * its first engine and forgets engines once they are destroyed. An EngineConnectionRegistry
 * registers plugins and follows the activity as it attaches and detaches. The same registry class
 * also picks profile version bytes by SDK level, opens profile assets from an APK and posts
 * results to a diagnostics callback. Inner plugin classes and the callback all append to the
 * shared calls list, so a single comparison checks the whole order of callbacks.
 */
package engine.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import activity.ActivityAwarePlugin;

import android.content.res.AssetManager;
import android.os.Build;
import android.os.Looper;

import androidx.profileinstaller.ProfileInstallerInitializer;

import app.adhan.playback.DispatchTask;

import channels.MethodCall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import life.iqraquran.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import plugin.EnginePlugin;
import plugin.PluginBinding;

import profile.DiagnosticsCallback;
import profile.ProfileVersions;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private final List<String> calls = new ArrayList<>();

    /**
     * setup() runs the activity through create, start, resume and visible, so its engine and
     * registry already exist when the test uses them.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void groupBuildsTheFirstEngineSpawnsLaterOnesAndForgetsDestroyedOnes() {
        MainActivity activity = launch();
        EngineGroup group = new EngineGroup(activity, null);
        EngineArgs args = new EngineArgs(activity);
        args.initialRoute = "/prayer";
        // The first engine runs the "main" entrypoint, and its first outgoing message sets the
        // initial route taken from the args.
        Engine first = group.createEngine(args);
        assertEquals("main", first.dartExecutor.entrypoint.functionName);
        MethodCall route = (MethodCall) first.dartExecutor.sent.get(0)[1];
        assertEquals("setInitialRoute /prayer", route.method + " " + route.arguments);
        // A later engine gets its own attached JNI handle but no entrypoint, so Dart is not
        // started again for it.
        Engine second = group.createEngine(new EngineArgs(activity));
        assertNotSame(first.flutterJni, second.flutterJni);
        assertTrue(second.flutterJni.isAttached());
        assertNull(second.dartExecutor.entrypoint);
        // Destroying an engine removes it from the group and detaches its JNI handle, leaving only
        // the second engine.
        first.destroy();
        assertEquals(List.of(second), group.engines);
        assertFalse(first.flutterJni.isAttached());
    }

    /**
     * The class is non-static so it can append to this test's calls list; each lifecycle hook
     * records one word.
     */
    class Plugin implements EnginePlugin, ActivityAwarePlugin {
        public void onAttachedToEngine(PluginBinding binding) { calls.add("engine " + binding.engine.getClass().getSimpleName()); }
        public void onAttachedToActivity(ActivityBinding binding) { calls.add("attach"); }
        public void onReattachedToActivityForConfigChanges(ActivityBinding binding) { calls.add("reattach"); }
        public void onDetachedFromActivity() { calls.add("detach"); }
    }

    class Other implements EnginePlugin {
        public void onAttachedToEngine(PluginBinding binding) { calls.add("other"); }
    }

    @Test
    public void registryAddsEachPluginClassOnceAndFollowsTheActivity() {
        MainActivity activity = launch();
        EngineConnectionRegistry registry = activity.engine.registry;
        Plugin plugin = new Plugin();
        // Adding a plugin while the activity is attached records the engine attach and then the
        // activity attach. The second Plugin instance is ignored because one is already registered
        // for that class.
        registry.add(plugin);
        registry.add(new Other());
        registry.add(new Plugin());
        // Plugins are keyed by class, and the first instance stays in place.
        assertSame(plugin, ((java.util.Map<?, ?>) registry.plugins).get(Plugin.class));
        // Detaching clears the platform views controller's context. A repeated detach, or
        // detachIfAttached after that, records nothing.
        registry.detachFromActivity();
        assertFalse(registry.isAttachedToActivity());
        assertNull(activity.engine.platformViewsController.context);
        registry.detachFromActivity();
        registry.detachIfAttached();
        registry.attachToActivity(activity, activity.lifecycle);
        // Attaching twice without a detach in between fails with an AssertionError and records no
        // callback.
        assertThrows(AssertionError.class, () -> registry.attachToActivity(activity, activity.lifecycle));
        // After clearActivityState an attach is allowed again. With reattaching set, the attach
        // calls the reattach hook instead of attach and then resets the flag.
        registry.clearActivityState();
        registry.reattaching = true;
        registry.attachToActivity(activity, activity.lifecycle);
        registry.detachIfAttached();
        assertEquals(List.of("engine Engine", "attach", "other", "detach", "attach", "reattach", "detach"), calls);
        assertFalse(registry.reattaching);
    }

    @Test
    public void profileWriterPicksVersionsReadsAssetsAndWritesLater() throws Exception {
        DiagnosticsCallback callback = new DiagnosticsCallback() {
            public void onCompressedAsset() { calls.add("compressed"); }
            public void onResultReceived(int code, Object data) { calls.add(code + " " + data); }
        };
        // SDK 26 and 35 get no version. SDK 27 and 28 each get their own version, and both 31 and
        // 34 get the SDK 31 version.
        int[] sdks = {26, 27, 28, 31, 34, 35};
        byte[][] versions = {null, ProfileVersions.FOR_SDK_27, ProfileVersions.FOR_SDK_28, ProfileVersions.FOR_SDK_31, ProfileVersions.FOR_SDK_31, null};
        for (int i = 0; i < sdks.length; i++) {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdks[i]);
            // The chosen bytes end up in the registry's engine field; assertSame checks that it
            // holds the exact shared array.
            assertSame(versions[i], new EngineConnectionRegistry(null, null, callback, "a.apk", null).engine);
        }
        File apk = new File(Files.createTempDirectory("apk").toFile(), "assets.apk");
        // The APK gets one uncompressed three-byte entry and one deflated 300-byte entry, so asset
        // opening can be tried on both.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            ZipEntry stored = new ZipEntry("assets/stored.prof");
            // ZipOutputStream rejects a STORED entry unless its size and CRC are set before the
            // data is written.
            stored.setMethod(ZipEntry.STORED);
            stored.setSize(3);
            CRC32 crc = new CRC32();
            crc.update(new byte[] {1, 2, 3});
            stored.setCrc(crc.getValue());
            zip.putNextEntry(stored);
            zip.write(new byte[] {1, 2, 3});
            zip.putNextEntry(new ZipEntry("assets/packed.prof"));
            zip.write(new byte[300]);
        }
        AssetManager am = ReflectionHelpers.callConstructor(AssetManager.class);
        ReflectionHelpers.callInstanceMethod(am, "addAssetPath", ReflectionHelpers.ClassParameter.from(String.class, apk.getPath()));
        // Runnable::run executes posted work on the calling thread, so callback results are
        // recorded before the next line runs.
        EngineConnectionRegistry writer = new EngineConnectionRegistry(am, Runnable::run, callback, "a.apk", null);
        // The stored entry opens and yields its first byte, which is 1.
        try (InputStream in = writer.openAssetStream(am, "stored.prof")) {
            assertEquals(1, in.read());
        }
        // The deflated entry and a missing name both give null. Only one onCompressedAsset call
        // appears in the final list.
        assertNull(writer.openAssetStream(am, "packed.prof"));
        assertNull(writer.openAssetStream(am, "missing.prof"));
        // Posting code 7 with the data "done" reaches onResultReceived, which records "7 done".
        writer.postToExecutor(7, "done");
        assertEquals(List.of("compressed", "7 done"), calls);

        MainActivity activity = launch();
        // Kind 14 hands the activity to the profile installer initializer. Its work is delayed, so
        // nothing is logged through 4999 ms of looper time.
        new DispatchTask(14, new ProfileInstallerInitializer(), activity).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertTrue(ShadowLog.getLogsForTag("ProfileInstaller").isEmpty());
        // At 5999 ms the delayed step has run. The log lines may arrive after the looper step
        // returns, so the loop polls up to 500 times at 10 ms, about five seconds, until two lines
        // exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("ProfileInstaller").size() < 2; i++) Thread.sleep(10);
        assertEquals("Installing profile for life.iqraquran.app", ShadowLog.getLogsForTag("ProfileInstaller").get(0).msg);
    }
}
