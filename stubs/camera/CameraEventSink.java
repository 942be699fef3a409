// Stand-in for the camera plugin's event sink: sends values and errors to Dart on its channel.
package camera;

import channels.ChannelSender;

import java.util.Arrays;

public final class CameraEventSink {
    public final ChannelSender channel;

    public CameraEventSink(ChannelSender channel) {
        this.channel = channel;
    }

    public void emit(Object value) {
        channel.send("event", value, null);
    }

    public void sendError(ChannelError error) {
        channel.send("error", Arrays.asList(error.code, error.message, error.details), null);
    }

    public void sendErrorEvent(String message) {
        channel.send("error", message, null);
    }
}
