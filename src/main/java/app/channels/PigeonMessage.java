package app.channels;

import channels.ErrorChannel;

/**
 * The camera event API of one camera instance: its channel names end in suffix, and its messages
 * go out through errorChannel.
 */
public final class PigeonMessage implements ErrorChannel {
    public final Object errorChannel;
    public final Object suffix;

    public PigeonMessage(ErrorChannel errorChannel, String suffix) {
        this.errorChannel = errorChannel;
        this.suffix = suffix;
    }

    @Override
    public void send(String channel, Object message, Object reply) {
        ((ErrorChannel) errorChannel).send(channel + suffix, message, reply);
    }
}
