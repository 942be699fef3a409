/*
 * Runs one deferred step, chosen by kind, on whatever thread or handler it is posted to. Each kind
 * casts target and argument to the types its step needs, so the pair passed to the constructor
 * must match the kind. The steps cover several tasks: audio and speech events sent to channels,
 * the timeout that ends a timed track, JPEG replies, forwarding a result to a delegate, and adhan
 * error notices. Others handle camera metering and error events, error reporting, and scheduling a
 * delayed ContextTask for the profile installer.
 */
package app.adhan.playback;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.profileinstaller.ProfileInstallerInitializer;

import app.channels.PigeonChannel;
import app.channels.PigeonMessage;
import app.channels.PigeonReply;

import engine.plugins.EngineConnectionRegistry;

import reply.MethodResult;

import channels.ChannelSender;
import channels.ErrorChannel;
import channels.ErrorReporter;

import alarms.AdhanSession;

import camera.CameraEventSink;
import camera.CameraSession;
import camera.CameraSessionHolder;
import camera.ErrorCodes;
import camera.MeteringTask;
import camera.PigeonErrorCallback;

import focus.AutoFocusSetting;

import exposure.ExposureSetting;

import holders.ValueHolder;

import wrappers.ResultWrapper;

import imaging.ImageFrame;

import profile.ContextTask;
import profile.HandlerCompat;

import runtime.Checks;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.vosk.android.SpeechService;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * target and argument are stored untouched and cast only when run executes, so a mismatch
     * surfaces then as a ClassCastException.
     */
    public DispatchTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object argument = this.argument;
        Object target = this.target;
        switch (kind) {
            case 0:
                AudioPlayerController audioPlayerController = (AudioPlayerController) target;
                // Sends an "audio" event whose payload map is the argument.
                audioPlayerController.channel.send("audio", (HashMap) argument, null);
                return;
            case 1:
                AudioPlayerController timedPlayer = (AudioPlayerController) target;
                String armedId = (String) argument;
                // Timeout guard armed by PreparedListener: the track stops only if the
                // controller's currentId still equals the id captured when the timer was set. For
                // example, a timer armed for id "a" that fires after track "b" has started does
                // nothing.
                if (Checks.areEqual(timedPlayer.currentId, armedId)) {
                    timedPlayer.stopWith("ended", null);
                    return;
                }
                return;
            case 2:
                ((MethodResult) target).success(((ByteArrayOutputStream) argument).toByteArray());
                return;
            case 3:
                ((MethodResult) target).error("jpeg", ((Throwable) argument).getMessage(), null);
                return;
            case 4:
                SpeechService speechService = (SpeechService) target;
                EngineConnectionRegistry engineConnectionRegistry = (EngineConnectionRegistry) argument;
                // Starts the speech service, handing it a PigeonReply built around the registry as
                // its listener.
                speechService.startListening(new PigeonReply(10, engineConnectionRegistry));
                return;
            case 5:
                EngineConnectionRegistry voiceRegistry = (EngineConnectionRegistry) target;
                ((ChannelSender) voiceRegistry.plugins).send("vosk", (HashMap) argument, null);
                return;
            case 6:
                MethodResult methodResult = (MethodResult) target;
                ((MethodResult) methodResult.delegate).success(argument);
                return;
            case 7:
                AdhanSession adhanSession = (AdhanSession) target;
                JSONObject jsonObject = (JSONObject) argument;
                ChannelSender channelSender = adhanSession.channel;
                // The error goes out as a JSON string. If the session has no channel, the notice
                // is dropped.
                if (channelSender != null) {
                    channelSender.send("notifyError", jsonObject.toString(), null);
                    return;
                }
                return;
            case 8:
                AdhanSession endedSession = (AdhanSession) argument;
                // Here the session arrives in argument, not target, and is marked inactive.
                endedSession.setActive(false);
                return;
            case 9:
                Double value = ((ValueHolder) argument).value;
                ((CameraEventSink) target).emit(value);
                return;
            case 10:
                CameraSessionHolder cameraSessionHolder = (CameraSessionHolder) target;
                CameraSession cameraSession = cameraSessionHolder.session;
                PigeonChannel pigeonChannel = cameraSession.channel;
                ImageFrame imageFrame = (ImageFrame) argument;
                int width = imageFrame.image.getWidth();
                Integer widthValue = Integer.valueOf(width);
                int height = imageFrame.image.getHeight();
                Integer heightValue = Integer.valueOf(height);
                // The current exposure-lock and auto-focus values are read by key from the
                // session's settings map at the moment this task runs.
                int exposureLock = ((ExposureSetting) cameraSessionHolder.session.settings.values.get("EXPOSURE_LOCK")).value;
                int autoFocus = ((AutoFocusSetting) cameraSessionHolder.session.settings.values.get("AUTO_FOCUS")).value;
                // AE and AF points count as supported only when the camera reports a non-null
                // maximum region count above 0. For example, CONTROL_MAX_REGIONS_AE of 1 gives
                // true, while 0 or null gives false.
                Integer maxAe = (Integer) ((CameraCharacteristics) cameraSession.settings.exposurePoint().holder.characteristics).get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
                Boolean supportsAe = Boolean.valueOf(maxAe != null && maxAe.intValue() > 0);
                Integer maxAf = (Integer) ((CameraCharacteristics) cameraSession.settings.focusPoint().holder.characteristics).get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
                Boolean supportsAf = Boolean.valueOf(maxAf != null && maxAf.intValue() > 0);
                MeteringTask meteringTask = new MeteringTask(pigeonChannel, widthValue, heightValue, supportsAe, supportsAf, exposureLock, autoFocus);
                ((Handler) pigeonChannel.handler).post(meteringTask);
                return;
            case 11:
                ((CameraEventSink) target).emit((String) argument);
                return;
            case 12:
                ResultWrapper resultWrapper = new ResultWrapper(5);
                PigeonChannel eventChannel = (PigeonChannel) target;
                // The channel name is the fixed event API prefix with the messenger's suffix
                // appended.
                String channelName = "dev.flutter.pigeon.camera_android.CameraEventApi.error" + ((String) ((PigeonMessage) eventChannel.messenger).suffix);
                ErrorCodes errorCodes = ErrorCodes.DEFAULT;
                PigeonChannel errorChannel = new PigeonChannel((ErrorChannel) ((PigeonMessage) eventChannel.messenger).errorChannel, channelName, errorCodes, 5);
                Object errorDescription = (String) argument;
                List singletonList = Collections.singletonList(errorDescription);
                // The error description goes out as a one-element list, and PigeonErrorCallback
                // receives the reply together with the channel name.
                errorChannel.send(new ArrayList(singletonList), new PigeonErrorCallback(resultWrapper, channelName, 0));
                return;
            case 13:
                String message = "Caught IllegalStateException: " + ((IllegalStateException) argument).getMessage();
                ((ErrorReporter) target).report("IllegalStateException", message);
                return;
            default:
                ProfileInstallerInitializer profileInstallerInitializer = (ProfileInstallerInitializer) target;
                Context context = (Context) argument;
                profileInstallerInitializer.getClass();
                // From API 28 (P) the handler is created async through HandlerCompat, so its
                // messages are not held back by the looper's sync barriers. Earlier versions use a
                // plain main-looper Handler.
                Handler handler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? HandlerCompat.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // Jitter is 0 to 999 ms. For example, jitter 420 posts the task after 5420 ms.
                long jitter = new Random().nextInt(1000);
                handler.postDelayed(new ContextTask(context, 0), jitter + 5000);
                return;
        }
    }
}
