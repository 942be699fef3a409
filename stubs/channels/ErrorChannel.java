// Stand-in for the Dart engine's binary messenger: delivers a message on a named channel.
package channels;

public interface ErrorChannel {
    void send(String channel, Object message, Object reply);
}
