/*
 * Connects the app's method channels to their native handlers and tracks which launcher icon alias
 * is active. The constructor builds the alias list as IconDefault followed by the IconPhase names
 * for the progression (0, 7, 1). currentIcon walks that list through isIconEnabled. The speech and
 * audio helpers created in registerChannels are kept in fields so that onDestroy can shut them
 * down.
 */
package life.iqraquran.app;

import app.channels.BaseActivity;

import app.adhan.playback.AdhanChannelHandler;
import app.adhan.playback.AudioPlayerController;
import app.adhan.playback.CompassSensor;
import app.adhan.playback.TtsInitListener;
import app.adhan.playback.TtsSpeaker;

import app.channels.ChannelHandler;

import dart.DartExecutor;

import engine.plugins.EngineConnectionRegistry;

import io.flutter.plugin.common.MethodChannel;

import util.AccessLogger;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.speech.tts.TextToSpeech;

import collections.ListUtil;
import collections.RangeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import runtime.Checks;

import ranges.IntProgression;
import ranges.IntProgressionImpl;
import ranges.IntProgressionIterator;

public final class MainActivity extends BaseActivity {
    public final ArrayList<String> iconAliases;
    public AudioPlayerController audio;
    public TtsSpeaker speechHolder;

    public MainActivity() {
        // IconDefault heads the list, so currentIcon checks it first.
        List listOf = AccessLogger.listOf("IconDefault");
        IntProgression intProgressionImpl = new IntProgressionImpl(0, 7, 1);
        ArrayList arrayList = new ArrayList(RangeUtil.sizeOrDefault(intProgressionImpl));
        Iterator it = intProgressionImpl.iterator();
        while (((IntProgressionIterator) it).hasNext) {
            IntProgressionIterator intProgressionIterator = (IntProgressionIterator) it;
            int nextInt = intProgressionIterator.next;
            // Each pass uses the current value and then either advances by step or, once that
            // value equals last, clears hasNext, so last itself is included; with step 1 this
            // gives IconPhase0, IconPhase1 and so on up to IconPhase7.
            if (nextInt == intProgressionIterator.last) {
                if (!intProgressionIterator.hasNext) {
                    throw new NoSuchElementException();
                }
                intProgressionIterator.hasNext = false;
            } else {
                intProgressionIterator.next = intProgressionIterator.step + nextInt;
            }
            arrayList.add("IconPhase" + nextInt);
        }
        // The final order is IconDefault followed by the IconPhase aliases in progression order.
        this.iconAliases = ListUtil.concat(listOf, arrayList);
    }

    /** Registers the handlers of the jpeg, adhan, icon, voice, tts, audio and compass channels. */
    @Override
    protected final void registerChannels(DartExecutor messenger) {
        // One handler class serves the jpeg, adhan and icon channels, and each instance is told
        // apart by its second argument.
        new MethodChannel(messenger, "jpeg").setMethodCallHandler(new AdhanChannelHandler(this, 0));
        new MethodChannel(messenger, "adhan").setMethodCallHandler(new AdhanChannelHandler(this, 1));
        new MethodChannel(messenger, "icon").setMethodCallHandler(new AdhanChannelHandler(this, 2));
        MethodChannel voice = new MethodChannel(messenger, "voice");
        voice.setMethodCallHandler(new ChannelHandler(1, new EngineConnectionRegistry(voice, getFilesDir())));
        // The holder is created first so the init listener can receive it, and the engine is
        // assigned to it afterwards; onDestroy stops and shuts it down.
        speechHolder = new TtsSpeaker();
        speechHolder.tts = new TextToSpeech(this, new TtsInitListener(speechHolder));
        new MethodChannel(messenger, "tts").setMethodCallHandler(new ChannelHandler(2, speechHolder));
        MethodChannel audioChannel = new MethodChannel(messenger, "audio");
        // Kept in a field so that onDestroy can tear it down.
        audio = new AudioPlayerController(audioChannel, this);
        audioChannel.setMethodCallHandler(new ChannelHandler(3, audio));
        new MethodChannel(messenger, "compass").setMethodCallHandler(new ChannelHandler(4, new CompassSensor(this)));
    }

    public final ComponentName componentFor(String alias) {
        // A component name is the package name, then ".", then the alias; for example, package p
        // and alias IconPhase3 give p.IconPhase3.
        return new ComponentName(getPackageName(), getPackageName() + "." + alias);
    }

    /**
     * An explicit enabled setting returns true and an explicit disabled setting returns false.
     */
    public final boolean isIconEnabled(String alias) {
        int setting = getPackageManager().getComponentEnabledSetting(componentFor(alias));
        // Any setting other than enabled or disabled counts as enabled only for "IconDefault".
        return setting != PackageManager.COMPONENT_ENABLED_STATE_ENABLED ? setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? Checks.areEqual(alias, "IconDefault") : false : true;
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        // Speech is stopped before the engine is shut down, and the reference is then dropped so
        // it is not used again.
        TtsSpeaker ttsSpeaker = this.speechHolder;
        if (ttsSpeaker != null) {
            TextToSpeech tts = ttsSpeaker.tts;
            if (tts != null) {
                tts.stop();
            }
            TextToSpeech tts2 = ttsSpeaker.tts;
            if (tts2 != null) {
                tts2.shutdown();
            }
            ttsSpeaker.tts = null;
        }
        this.speechHolder = null;
        AudioPlayerController audioPlayerController = this.audio;
        if (audioPlayerController != null) {
            // Teardown runs in this order: undo ducking, detach the callback, release the player,
            // then give up audio focus.
            audioPlayerController.setDucked(false);
            audioPlayerController.callback = null;
            audioPlayerController.release();
            audioPlayerController.abandonFocus();
        }
        this.audio = null;
        super.onDestroy();
    }

    public final String currentIcon() {
        String str;
        // For example, if only IconPhase2 reports enabled, the loop stops there; if no alias is
        // enabled, the result falls back to IconDefault.
        Iterator<String> it = this.iconAliases.iterator();
        while (true) {
            if (!it.hasNext()) {
                str = null;
                break;
            }
            str = (String) it.next();
            if (isIconEnabled(str)) {
                break;
            }
        }
        return str != null ? str : "IconDefault";
    }
}
