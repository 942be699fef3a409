package app.channels;

import android.os.Handler;
import android.os.Looper;

import camera.ErrorCodes;
import camera.PigeonErrorCallback;

import channels.ErrorChannel;

import java.util.ArrayList;

/**
 * A named channel of the camera event API. Its messenger delivers what send gives it; the handler
 * is the main-thread one that events are posted to.
 */
public final class PigeonChannel {
    public final Object handler = new Handler(Looper.getMainLooper());
    public final Object messenger;
    public final String name;
    public final ErrorCodes codec;
    public final int kind;

    public PigeonChannel(ErrorChannel messenger, String name, ErrorCodes codec, int kind) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.kind = kind;
    }

    public void send(ArrayList message, PigeonErrorCallback callback) {
        ((ErrorChannel) messenger).send(name, message, callback);
    }
}
