// Stand-in for the camera plugin's "initialized" event: sends the preview size, the exposure and
// focus modes and whether metering points are supported on the session's event channel.
package camera;

import app.channels.PigeonChannel;
import app.channels.PigeonMessage;

import channels.ErrorChannel;

import java.util.ArrayList;
import java.util.Arrays;

import wrappers.ResultWrapper;

public final class MeteringTask implements Runnable {
    public final PigeonChannel channel;
    public final ArrayList<Object> message;

    public MeteringTask(PigeonChannel channel, Integer width, Integer height, Boolean exposurePointSupported,
            Boolean focusPointSupported, int exposureMode, int focusMode) {
        this.channel = channel;
        this.message = new ArrayList<>(Arrays.asList(width, height, exposureMode, focusMode,
                exposurePointSupported, focusPointSupported));
    }

    @Override
    public void run() {
        PigeonMessage api = (PigeonMessage) channel.messenger;
        String name = "dev.flutter.pigeon.camera_android.CameraEventApi.initialized" + api.suffix;
        new PigeonChannel((ErrorChannel) api.errorChannel, name, ErrorCodes.DEFAULT, 0)
                .send(message, new PigeonErrorCallback(new ResultWrapper(0), name, 0));
    }
}
