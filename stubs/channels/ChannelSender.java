// Stand-in for the Dart engine's channel as the app uses it to call Dart.
package channels;

public interface ChannelSender {
    void send(String method, Object arguments, ResultHandler callback);
}
