// Stand-in for the Dart engine's channel that the speech-model events are sent on.
package voice;

import channels.ChannelSender;

public interface VoiceListener extends ChannelSender {
}
