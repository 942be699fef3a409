package alarms;

import channels.ChannelSender;

/** The adhan playback session as Dart sees it: the channel errors go to, and whether it is active. */
public final class AdhanSession {
    public final ChannelSender channel;
    public boolean active;

    public AdhanSession(ChannelSender channel) {
        this.channel = channel;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
