// Stand-in for the Dart engine's message channel: only the reply callback is used here.
package io.flutter.plugin.common;

public final class BasicMessageChannel {
    public interface Reply<T> {
        void reply(T reply);
    }
}
