/*
 * Routes Flutter method-channel calls and several library callbacks through one class: the integer
 * kind picks a branch and target is cast to the object that branch serves. onMethodCall covers
 * four targets: a model registry for speech recognition (kind 1), a text-to-speech speaker (kind
 * 2), an audio player controller (kind 3) and a compass sensor (any other kind). The other
 * callbacks (location failure and completion, camera failures, key-event replies and Gson instance
 * construction) each read target as their own type. A kind that does not match the runtime type of
 * target fails with ClassCastException only when the callback actually fires.
 */
package app.channels

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import location.LocationCallback
import results.ResultHolder
import camera.CameraEventSink
import camera.ChannelError
import camera.FailureHandler
import camera.PluginContext
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import com.google.gson.internal.reflect.ReflectionHelper
import background.BackgroundTasks
import engine.plugins.EngineConnectionRegistry
import app.adhan.playback.AdhanCompletionListener
import app.adhan.playback.AudioFocusListener
import app.adhan.playback.AudioPlayerController
import app.adhan.playback.CompassSensor
import app.adhan.playback.GrammarRecognizerTask
import app.adhan.playback.ModelDownloader
import app.adhan.playback.PlayerErrorListener
import app.adhan.playback.PreparedListener
import app.adhan.playback.TtsSpeaker
import android.content.Context
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.util.Log
import java.io.File
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import kotlin.math.atan
import kotlin.math.max
import org.json.JSONException
import org.json.JSONObject

/**
 * One instance fills one role, so the kind given here must agree with the type of target for
 * whichever interface method is called on it.
 */
class ChannelHandler(
    val kind: Int,
    val target: Any,
) : MethodChannel.MethodCallHandler, BasicMessageChannel.Reply<Any>, OnFailureListener,
    OnCompleteListener<LocationSettingsResponse>, FailureHandler, ObjectConstructor<Any?> {

    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        // Each branch ends in return, so one target type handles a call, and unknown method names
        // answer notImplemented.
        when (kind) {
            1 -> {
                val registry = target as EngineConnectionRegistry
                val r = result
                when (call.method) {
                    "status" -> {
                        // An empty list of 64-bit ABIs marks a 32-bit-only device, which reports
                        // "bits" as 32 and can never be ready.
                        val bits = Build.SUPPORTED_64_BIT_ABIS
                        // Ready needs three things: the model is installed, the loading marker
                        // file is absent and the device supports 64-bit ABIs; "start" uses the
                        // same three tests.
                        val ready = registry.isModelInstalled() && !registry.loadingMarker.exists() && bits.isNotEmpty()
                        r.success(
                            mapOf(
                                "ready" to ready,
                                "downloading" to registry.reattaching,
                                "installed" to registry.isModelInstalled(),
                                "blocked" to registry.loadingMarker.exists(),
                                "bits" to (if (bits.isEmpty()) 32 else 64),
                                // On-disk size of the model (0 when not installed).
                                "bytes" to (if (registry.isModelInstalled()) EngineConnectionRegistry.directorySize(registry.modelDir) else 0L),
                            )
                        )
                    }

                    "download" -> {
                        registry.apply {
                            // While a download is running (reattaching) or once the model exists,
                            // no new download starts; Dart gets a "model" event carrying the
                            // current installed state instead.
                            if (reattaching || isModelInstalled()) sendEvent("model", mapOf("ready" to isModelInstalled()))
                            else {
                                // The flag is set before the task is launched, so a second
                                // "download" that arrives meanwhile takes the event path instead
                                // of starting another ModelDownloader.
                                reattaching = true
                                BackgroundTasks.launch(ModelDownloader(this))
                            }
                            // The call answers true at once, and the download's outcome reaches
                            // Dart only through events.
                            r.success(true)
                        }
                    }

                    "start" -> {
                        registry.apply {
                            // grammar may be null and is passed unchanged to
                            // GrammarRecognizerTask.
                            val grammar = call.argument<List<String>?>("grammar")

                            // Three outcomes: no model sends "noModel"; an installed model with
                            // the marker present or no 64-bit support sends "tooBig"; otherwise
                            // recognition starts.
                            if (!isModelInstalled())
                                sendEvent("error", mapOf("error" to "noModel"))
                            else if (isModelInstalled() && !loadingMarker.exists() && Build.SUPPORTED_64_BIT_ABIS.isNotEmpty()) {
                                // Any running recognition is stopped before the new task is
                                // launched.
                                stopSpeech()
                                BackgroundTasks.launch(GrammarRecognizerTask(this, grammar))
                            } else
                                sendEvent("error", mapOf("error" to "tooBig"))
                            // The reply is true whatever the outcome, so failures reach Dart only
                            // as "error" events.
                            r.success(true)
                        }
                    }

                    "stop" -> {
                        // Only the current speech service, if any, is told to stop, whereas
                        // "cancel" goes through stopSpeech; both answer true even when nothing was
                        // running.
                        registry.apply { speechService?.stop(); r.success(true) }
                    }

                    "cancel" -> {
                        registry.apply { stopSpeech(); r.success(true) }
                    }

                    "delete" -> {
                        registry.apply {
                            // Recognition stops and the model is closed and cleared before
                            // modelRoot is deleted, so no open model is left pointing at removed
                            // files.
                            stopSpeech(); model?.close(); model = null; modelRoot.deleteRecursively(); r.success(true)
                        }
                    }

                    else -> {
                        r.notImplemented()
                    }
                }
                return
            }

            2 -> {
                val speaker = target as TtsSpeaker
                val r = result
                when (call.method) {
                    "speak" -> {
                        // speak receives the result and must answer it itself.
                        speaker.speak(call, r)
                    }

                    "stop" -> {
                        // tts can be null, in which case nothing is stopped but the call still
                        // answers true.
                        speaker.tts?.stop()
                        r.success(true)
                    }

                    "status" -> {
                        r.success(
                            mapOf(
                                "ready" to speaker.ready,
                                "arabic" to speaker.arabicAvailable,
                            )
                        )
                    }

                    else -> {
                        r.notImplemented()
                    }
                }
                return
            }

            3 -> {
                val ctl = target as AudioPlayerController
                val r = result
                when (call.method) {
                    "play" -> {
                        // "file" takes precedence over "url"; a missing id becomes the empty
                        // string, and missing startMs or endMs become 0 before they are passed to
                        // PreparedListener.
                        val uri = call.argument<String?>("file") ?: call.argument<String?>("url")
                        val id = call.argument<String?>("id") ?: ""
                        val startMs = (call.argument<Number?>("startMs") ?: 0).toInt()
                        val endMs = (call.argument<Number?>("endMs") ?: 0).toInt()
                        // Ducking is cleared at the start of every play request.
                        ctl.setDucked(false)
                        // When a clip with a different id is current, Dart first gets "stopped"
                        // for it; replaying the same id sends no such event.
                        if (ctl.currentId != null && ctl.currentId != id) ctl.dispatchEvent(
                            "stopped",
                            ctl.currentId,
                            null
                        )
                        // The previous player is released before a new one is created, so the
                        // controller holds at most one MediaPlayer.
                        ctl.releasePlayer()
                        val remote = uri != null && (uri.startsWith("https://") || uri.startsWith("http://"))
                        val file: File? = if (uri == null || remote) null else File(uri)
                        // A missing local file abandons focus, sends an "error" event with
                        // "missing" and still answers true, without touching currentId.
                        if (!remote && (file == null || !file.isFile)) {
                            ctl.abandonFocus(); ctl.dispatchEvent("error", id, "missing"); r.success(true); return
                        }
                        // currentId is set before preparation so later events and "position" refer
                        // to this clip.
                        ctl.currentId = id
                        try {
                            // Transient focus is requested once and the request is kept for later plays.
                            val req = ctl.focusRequest ?: AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                                .setAudioAttributes(ctl.audioAttributes)
                                .setOnAudioFocusChangeListener(AudioFocusListener(ctl)).build()
                                .also { ctl.focusRequest = it; ctl.audioManager.requestAudioFocus(it) }
                            val mp = MediaPlayer()
                            // The player is stored on the controller before it is configured, so
                            // it is already reachable there if a later setup step throws.
                            ctl.player = mp
                            mp.setAudioAttributes(ctl.audioAttributes)
                            mp.setDataSource(if (remote) uri else file!!.absolutePath)
                            mp.setOnCompletionListener(AdhanCompletionListener(1, ctl))
                            mp.setOnErrorListener(PlayerErrorListener(ctl))
                            // The start and end offsets go to PreparedListener, so playback begins
                            // only after asynchronous preparation finishes.
                            mp.setOnPreparedListener(PreparedListener(startMs, mp, endMs, ctl, id))
                            mp.prepareAsync()
                        } catch (t: Throwable) {
                            // Any throw, from focus setup or setDataSource for example, goes to
                            // stopWith with its message, or with "play" when the message is null.
                            ctl.stopWith("error", t.message ?: "play")
                        }
                        // True here means the request was accepted, not that audio is playing.
                        r.success(true)
                    }

                    "stop" -> {
                        // currentId is cleared before the event is sent, and the event carries the
                        // previous id, which is null if nothing was playing.
                        val previous = ctl.currentId; ctl.currentId = null
                        ctl.releasePlayer(); ctl.abandonFocus()
                        ctl.dispatchEvent("stopped", previous, null)
                        r.success(true)
                    }

                    "pause" -> {
                        // Errors from pause or start in a wrong player state are swallowed, so
                        // both calls always answer true.
                        try {
                            ctl.player?.pause()
                        } catch (_: Throwable) {
                        }
                        r.success(true)
                    }

                    "resume" -> {
                        try {
                            ctl.player?.start()
                        } catch (_: Throwable) {
                        }
                        r.success(true)
                    }

                    "position" -> {
                        // -1 stands for no usable position: no player, no current id, a paused or
                        // stopped player, or an exception.
                        var posMs = -1
                        try {
                            val p = ctl.player; if (p != null && ctl.currentId != null) posMs =
                                if (p.isPlaying) p.currentPosition else -1
                        } catch (_: Throwable) {
                        }
                        r.success(posMs)
                    }

                    "cueMute" -> {
                        // Only an explicit true enables ducking, and a missing or null "on" turns
                        // it off.
                        ctl.setDucked(call.argument<Boolean?>("on") == true)
                        r.success(null)
                    }

                    else -> {
                        r.notImplemented()
                    }
                }
                return
            }

            else -> {
                val compass = target as CompassSensor
                val r = result

                when (call.method) {
                    "sensors" -> {
                        // Each flag is true when the device has a default sensor of that type.
                        val sensorManager: SensorManager = compass.sensorManager
                        r.success(
                            mapOf(
                                "rotation" to (sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null),
                                "geomagnetic" to (sensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR) != null),
                                "gyroscope" to (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null),
                                "magnetometer" to (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null),
                                "accelerometer" to (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null),
                            )
                        )
                    }

                    // ----------------------------------------------------------------
                    // declination — WMM lookup via android.hardware.GeomagneticField.
                    // ----------------------------------------------------------------
                    "declination" -> {
                        // Missing coordinates default to 0, and the declination is computed for
                        // the current time, in degrees with east positive.
                        val lat = (call.argument<Number?>("lat") ?: 0).toFloat()
                        val lng = (call.argument<Number?>("lng") ?: 0).toFloat()
                        val alt = (call.argument<Number?>("alt") ?: 0).toFloat()
                        val value = GeomagneticField(lat, lng, alt, System.currentTimeMillis()).declination
                        r.success(value.toDouble())
                    }

                    // ----------------------------------------------------------------
                    // cameraFov
                    // Read Camera2 LENS_INFO_AVAILABLE_FOCAL_LENGTHS and
                    // SENSOR_INFO_PHYSICAL_SIZE of the given or first back camera.
                    // Returns the field of view in degrees across the larger sensor
                    // side, or null when not available.
                    // ----------------------------------------------------------------
                    "cameraFov" -> {
                        val fov =
                            try {
                                // The whole camera lookup sits in a try, so any exception from the
                                // camera service yields null instead of a channel error.
                                val cm = compass.context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                                // If Dart provided a specific id use it, otherwise pick first back camera.
                                val targetId: String? = call.argument<String?>("id") ?: run {
                                    // Only when Dart gives no id is the first back-facing camera
                                    // chosen, and an id that is given is used without checking
                                    // which way it faces.
                                    cm.cameraIdList.firstOrNull { id ->
                                        cm.getCameraCharacteristics(id)
                                            .get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
                                    }
                                }
                                // With no id and no back camera the result is null.
                                if (targetId == null) {
                                    null
                                } else {
                                    val chars = cm.getCameraCharacteristics(targetId)
                                    // Only the first listed focal length is used, and a missing or
                                    // non-positive value gives null.
                                    val focalMm =
                                        chars
                                            .get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                                            ?.firstOrNull()
                                    val sensorSize = chars.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
                                    if (focalMm == null || focalMm <= 0f || sensorSize == null) {
                                        null
                                    } else {
                                        // FOV = 2 * atan(sensorDim / (2 * focal))
                                        val fovRad = 2.0 * atan(max(sensorSize.width, sensorSize.height) / (2.0 * focalMm))
                                        Math.toDegrees(fovRad)
                                    }
                                }
                            } catch (_: Exception) {
                                null
                            }
                        // Dart receives either a Double in degrees or null.
                        r.success(fov)
                    }

                    else -> {
                        r.notImplemented()
                    }
                }
                return
            }
        }
    }

    /**
     * The exception itself is only logged by this fixed message, and the callback gets error code
     * 2.
     */
    override fun onFailure(e: Exception) {
        Log.e("Geolocator", "Error trying to get last the last known GPS location")
        val callback = target as LocationCallback
        callback.onError(2)
    }

    override fun onFailure(message: String?) {
        // Kinds 10 to 15 send a fixed camera error code and text and ignore message, which is
        // forwarded, possibly null, only in the final branch.
        when (kind) {
            10 -> {
                val sink = target as CameraEventSink
                sink.sendError(ChannelError("setZoomLevelFailed", "Could not set zoom level.", null))
            }

            11 -> {
                val sink = target as CameraEventSink
                sink.sendError(ChannelError("setFocusPointFailed", "Could not set focus point.", null))
            }

            12 -> {
                val sink = target as CameraEventSink
                sink.sendError(ChannelError("setExposureOffsetFailed", "Could not set exposure offset.", null))
            }

            13 -> {
                val sink = target as CameraEventSink
                sink.sendError(ChannelError("setExposureModeFailed", "Could not set exposure mode.", null))
            }

            14 -> {
                val sink = target as CameraEventSink
                sink.sendError(ChannelError("setFlashModeFailed", "Could not set flash mode.", null))
            }

            15 -> {
                val sink = target as CameraEventSink
                sink.sendError(ChannelError("setExposurePointFailed", "Could not set exposure point.", null))
            }

            else -> {
                // Any kind other than 10 to 15 is treated as a PluginContext, and its sensor
                // listener reports the error.
                val sink = target as PluginContext
                sink.listenerSink.sensorListener.sendErrorEvent(message)
            }
        }
    }

    override fun reply(reply: Any?) {
        // A non-null reply is cast to JSONObject; a missing or non-boolean "handled" key throws
        // JSONException and counts as not handled, as does a null reply.
        val handled = if (reply != null) {
            try {
                val json = reply as JSONObject
                json.getBoolean("handled")
            } catch (e: JSONException) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
                false
            }
        } else {
            false
        }
        // Two levels of wrapping are expected: this instance's target is another ChannelHandler,
        // and that one's target is the KeyEventHandler told the result.
        val handler = (this.target as ChannelHandler).target as KeyEventHandler
        handler.onHandled(handled)
    }

    override fun onComplete(taskResult: Task<LocationSettingsResponse>) {
        // A failed task or a null response answers with the error code and description that
        // Strings gives for 3.
        val isSuccess = taskResult.isSuccessful
        val holder = target as ResultHolder
        if (!isSuccess) {
            val code = Strings.errorCode(3)
            val message = Strings.errorDescription(3)
            (holder.methodResult as MethodChannel.Result).error(code, message, null)
            return
        }
        val response = taskResult.result
        if (response != null) {
            val states = response.locationSettingsStates
            // Settings count as enabled when either GPS or network location is usable, and null
            // states give false.
            val enabled = states != null && (states.isGpsUsable || states.isNetworkLocationUsable)
            (holder.methodResult as MethodChannel.Result).success(enabled)
        } else {
            val code = Strings.errorCode(3)
            val message = Strings.errorDescription(3)
            (holder.methodResult as MethodChannel.Result).error(code, message, null)
        }
    }

    /**
     * Gson calls this to create objects during deserialisation, and the kind picks the strategy.
     */
    override fun construct(): Any? {
        when (kind) {
            18 -> {
                // Kind 18 holds a no-argument Constructor and calls it directly.
                val constructor = target as Constructor<*>
                try {
                    return constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e)
                } catch (e: InvocationTargetException) {
                    // InvocationTargetException is unwrapped, so the constructor's own exception
                    // becomes the cause of the thrown RuntimeException.
                    throw RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e.cause)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.12.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e)
                }
            }
            else -> {
                // Any other kind holds a Class, which is allocated without running a constructor,
                // so its fields keep default values and no initialisers run.
                val clazz = target as Class<*>
                try {
                    return UnsafeAllocator.INSTANCE.newInstance(clazz)
                } catch (e: Exception) {
                    // Allocation failure is rethrown with a message naming the class and ways to
                    // register a creator.
                    throw RuntimeException("Unable to create instance of $clazz. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e)
                }
            }
        }
    }
}
