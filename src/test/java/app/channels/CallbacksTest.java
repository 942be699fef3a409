/*
 * Exercises the callback adapters that carry results from location, camera, key-event, reflection
 * and session work back to a caller or to Dart. A recording DartExecutor collects every outgoing
 * message. sent() flattens those messages to "channel message" strings, so a whole sequence can be
 * checked in one assertion. Most tests build a ChannelHandler or DispatchTask from a numeric kind
 * and a target, run it, and then inspect the MethodChannel.Result it filled or the recorded
 * messages. A separate test checks how CoroutineContextSet replaces elements by key and keeps the
 * interceptor last.
 */
package app.channels;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import alarms.AdhanSession;

import android.hardware.camera2.CameraCharacteristics;
import android.os.Looper;
import android.util.Size;

import app.adhan.playback.DispatchTask;
import app.coroutines.AbstractContextElement;
import app.coroutines.ContextInterceptor;
import app.coroutines.ContextInterceptorKey;
import app.coroutines.ContextKey;
import app.coroutines.CoroutineContextSet;
import app.coroutines.EmptyContext;
import app.signin.SignInScopes;

import camera.CameraEventSink;
import camera.CameraSession;
import camera.CameraSessionHolder;
import camera.PluginContext;

import channels.ErrorReporter;
import channels.MethodCall;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.tasks.Tasks;

import dart.DartExecutor;

import exposure.ExposureSetting;

import focus.AutoFocusSetting;

import holders.ValueHolder;

import imaging.ImageFrame;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import location.LocationCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import results.ResultHolder;

@RunWith(RobolectricTestRunner.class)
public class CallbacksTest {
    /**
     * JUnit 4 builds a new instance for each test method, so each test starts with an empty list
     * of sent messages.
     */
    private final DartExecutor dart = new DartExecutor();

    /**
     * Each recorded entry is a two-slot array holding the channel name and the payload. A
     * MethodCall payload is rendered as its method followed by its arguments, so a notifyError
     * call on "adhan" becomes "adhan notifyError {...}".
     */
    private List<String> sent() {
        List<String> out = new ArrayList<>();
        for (Object[] m : dart.sent) {
            Object msg = m[1] instanceof MethodCall ? ((MethodCall) m[1]).method + " " + ((MethodCall) m[1]).arguments : m[1];
            out.add(m[0] + " " + msg);
        }
        return out;
    }

    /**
     * Error results hold a list whose first item is the error code; the location assertions read
     * that item.
     */
    private static Object code(MethodChannel.Result r) {
        return ((List<?>) r.value).get(0);
    }

    /**
     * Only the first two flags vary, so these tests differ only in the gps and network
     * availability passed in.
     */
    private static LocationSettingsResponse settings(boolean gps, boolean network) {
        return new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS,
                new LocationSettingsStates(gps, network, false, true, true, false)));
    }

    @Test
    public void locationFailuresAndSettingsReachTheCaller() {
        MethodChannel.Result failed = new MethodChannel.Result();
        // A failure reported through a LocationCallback comes back as
        // ERROR_WHILE_ACQUIRING_POSITION, whatever the exception text.
        new ChannelHandler(0, new LocationCallback(failed)).onFailure(new Exception("no fix"));
        assertEquals("ERROR_WHILE_ACQUIRING_POSITION", code(failed));
        MethodChannel.Result[] r = new MethodChannel.Result[3];
        for (int i = 0; i < 3; i++) r[i] = new MethodChannel.Result();
        // Three settings tasks are run: a success with gps off but network on, a failed task, and
        // a success with no response. Only the first answers true; the failure and the null
        // response both map to LOCATION_SERVICES_DISABLED.
        new ChannelHandler(0, new ResultHolder(r[0])).onComplete(Tasks.forResult(settings(false, true)));
        new ChannelHandler(0, new ResultHolder(r[1])).onComplete(Tasks.forException(new Exception("off")));
        new ChannelHandler(0, new ResultHolder(r[2])).onComplete(Tasks.forResult(null));
        assertEquals(true, r[0].value);
        assertEquals("LOCATION_SERVICES_DISABLED", code(r[1]));
        assertEquals("LOCATION_SERVICES_DISABLED", code(r[2]));
    }

    @Test
    public void cameraFailuresAndDispatchesReachDart() {
        // Every camera callback below writes to the same recording executor, so the final list
        // checks both the content and the order of all dispatches.
        CameraEventSink sink = new CameraEventSink(new MethodChannel(dart, "camera"));
        // Kinds 10 through 15 on the sink each send a fixed error triple of code, message and null
        // detail. The expected list shows that the failure argument does not appear in any of
        // them.
        for (int kind = 10; kind <= 15; kind++) new ChannelHandler(kind, sink).onFailure("ignored");
        // With kind 16 and a PluginContext, the failure text itself is sent, which gives "camera
        // error sensor lost".
        new ChannelHandler(16, new PluginContext(sink)).onFailure("sensor lost");
        // Kind 9 unwraps the holder and sends its 2.5, and kind 11 sends the string unchanged;
        // both arrive as "event" calls.
        new DispatchTask(9, sink, new ValueHolder(2.5)).run();
        new DispatchTask(11, sink, "auto").run();
        // The ".7" given here is appended to the pigeon channel names, which is why both pigeon
        // entries below end in ".7".
        PigeonChannel events = new PigeonChannel(new PigeonMessage(dart, ".7"), "events", camera.ErrorCodes.DEFAULT, 0);
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(chars).set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        CameraSession session = new CameraSession(events, chars);
        session.settings.values.put("EXPOSURE_LOCK", new ExposureSetting(1));
        session.settings.values.put("AUTO_FOCUS", new AutoFocusSetting(0));
        // Kind 10 sends the initialized event. Its list starts with the 640 and 480 of the frame
        // size.
        new DispatchTask(10, new CameraSessionHolder(session), new ImageFrame(new Size(640, 480))).run();
        // Draining the main looper lets any work posted by the initialization finish before the
        // error dispatch, so the initialized entry comes first in the list.
        shadowOf(Looper.getMainLooper()).idle();
        new DispatchTask(12, events, "camera closed").run();
        MethodChannel.Result result = new MethodChannel.Result();
        // Kind 13 fills the result with three items: the exception's simple class name, a "Caught"
        // message built from that name and the exception message, and a null detail.
        new DispatchTask(13, new ErrorReporter(result), new IllegalStateException("busy")).run();
        String pigeon = "dev.flutter.pigeon.camera_android.CameraEventApi.";
        assertEquals(Arrays.asList("camera error [setZoomLevelFailed, Could not set zoom level., null]",
                "camera error [setFocusPointFailed, Could not set focus point., null]",
                "camera error [setExposureOffsetFailed, Could not set exposure offset., null]",
                "camera error [setExposureModeFailed, Could not set exposure mode., null]",
                "camera error [setFlashModeFailed, Could not set flash mode., null]",
                "camera error [setExposurePointFailed, Could not set exposure point., null]",
                "camera error sensor lost", "camera event 2.5", "camera event auto",
                pigeon + "initialized.7 [640, 480, 1, 0, true, false]", pigeon + "error.7 [camera closed]"), sent());
        assertEquals(Arrays.asList("IllegalStateException", "Caught IllegalStateException: busy", null), result.value);
    }

    @Test
    public void keyEventRepliesTellWhetherDartHandledTheKey() throws Exception {
        List<Boolean> handled = new ArrayList<>();
        // The outer handler delegates to an inner one that wraps the list's add method, so each
        // reply appends one boolean.
        ChannelHandler reply = new ChannelHandler(0, new ChannelHandler(0, (KeyEventHandler) handled::add));
        // Only an explicit handled:true counts. An object without the field and a null reply both
        // record false.
        reply.reply(new JSONObject("{\"handled\":true}"));
        reply.reply(new JSONObject("{}"));
        reply.reply(null);
        assertEquals(Arrays.asList(true, false, false), handled);
    }

    public static class Built {
        public final String how;
        public Built() { how = "constructor"; }
        public Built(String how) { this.how = how; }
    }

    public static class Failing {
        public Failing() { throw new IllegalArgumentException("no"); }
    }

    @Test
    public void constructBuildsThroughTheConstructorOrWithoutOne() throws Exception {
        // Kind 18 with a Constructor invokes that constructor, so the no-argument one sets how to
        // "constructor".
        assertEquals("constructor", ((Built) new ChannelHandler(18, Built.class.getConstructor()).construct()).how);
        // When a constructor throws, the exception is rethrown as a RuntimeException whose cause
        // carries the original message, "no".
        RuntimeException e = assertThrows(RuntimeException.class, () -> new ChannelHandler(18, Failing.class.getConstructor()).construct());
        assertEquals("no", e.getCause().getMessage());
        // Kind 0 with a Class builds an instance without running any constructor, which is why the
        // final field is still null.
        assertNull(((Built) new ChannelHandler(0, Built.class).construct()).how);
    }

    /**
     * The element prints as its name, so a whole set prints as a readable list such as "[B, A2,
     * I]".
     */
    static class Element extends AbstractContextElement {
        final String name;
        Element(ContextKey key, String name) { super(key); this.name = name; }
        @Override public String toString() { return name; }
    }

    /**
     * This element is registered under the interceptor key, which the set keeps last whatever the
     * insertion order.
     */
    static class Interceptor extends Element implements ContextInterceptor {
        Interceptor() { super(ContextInterceptorKey.INSTANCE, "I"); }
    }

    @Test
    public void contextsReplaceByKeyAndKeepTheInterceptorOutermost() {
        ContextKey a = new ContextKey() {}, b = new ContextKey() {};
        Element a1 = new Element(a, "A1"), a2 = new Element(a, "A2"), b1 = new Element(b, "B");
        CoroutineContextSet ctx = a1.plus(new Interceptor()).plus(b1).plus(a2);
        assertEquals("[B, A2, I]", ctx.toString());
        assertSame(a2, ctx.get(a));
        assertEquals("I", ctx.get(ContextInterceptorKey.INSTANCE).toString());
        // Removing b leaves A2 and the interceptor.
        assertEquals("[A2, I]", ctx.minusKey(b).toString());
        // Removing a and then the interceptor leaves a single element, which comes back as the
        // element itself rather than as a set.
        assertSame(b1, ctx.minusKey(a).minusKey(ContextInterceptorKey.INSTANCE));
        // Removing the only key yields the shared EMPTY. Combining a set with EMPTY on either side
        // returns the other operand itself.
        assertSame(EmptyContext.EMPTY, b1.minusKey(b));
        assertSame(ctx, EmptyContext.EMPTY.plus(ctx));
        assertSame(ctx, ctx.plus(EmptyContext.EMPTY));
        // fold visits all three elements, so counting from 0 reaches 3.
        assertEquals(3, ctx.fold(0, (n, e) -> (Integer) n + 1));
        assertNull(EmptyContext.EMPTY.get(a));
    }

    @Test
    public void sessionDispatchesAnswerReportAndDeactivate() throws Exception {
        MethodChannel.Result target = new MethodChannel.Result();
        MethodChannel.Result wrapper = new MethodChannel.Result();
        // The wrapper forwards to its delegate, so kind 6 run on the wrapper puts "ok" into
        // target.
        wrapper.delegate = target;
        new DispatchTask(6, wrapper, "ok").run();
        assertEquals("ok", target.value);
        AdhanSession session = new AdhanSession(new MethodChannel(dart, "adhan"));
        // Only this session is activated. The second session below has no channel and was never
        // activated, and the expected list shows that it sends nothing.
        session.setActive(true);
        new DispatchTask(7, session, new JSONObject().put("error", "x")).run();
        new DispatchTask(7, new AdhanSession(null), new JSONObject().put("error", "y")).run();
        // Kind 8 takes the session as its payload and leaves it inactive.
        new DispatchTask(8, null, session).run();
        assertEquals(Arrays.asList("adhan notifyError {\"error\":\"x\"}"), sent());
        assertFalse(session.active);
    }

    @Test
    public void signInScopesLoad() {
        // Reading the static field loads the class; its kind is expected to be 2.
        assertEquals(2, SignInScopes.scopes.kind);
    }
}
