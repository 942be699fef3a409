// Stand-in for the Dart engine's executor and binary messenger: the Dart VM cannot run here, so
// this plays Dart's side of the channels. invoke hands a call to the channel's handler and returns
// the result that keeps the reply; what the app sends to Dart is kept in `sent`.
package dart;

import channels.ChannelCallback;
import channels.ErrorChannel;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class DartExecutor implements ErrorChannel {
    public final HashMap<String, ChannelCallback> handlers = new HashMap<>();
    /** Each message sent to Dart as {channel, message}; a method call's message is a MethodCall. */
    public final List<Object[]> sent = Collections.synchronizedList(new ArrayList<>());
    public DartEntrypoint entrypoint;

    public void executeEntrypoint(DartEntrypoint entrypoint, List arguments) {
        this.entrypoint = entrypoint;
    }

    public void setMethodCallHandler(String channel, ChannelCallback handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    /** Dart's side of a method call; a channel with no handler answers not-implemented. */
    public MethodChannel.Result invoke(String channel, String method, Object arguments) {
        MethodChannel.Result result = new MethodChannel.Result();
        ChannelCallback handler = handlers.get(channel);
        if (handler == null) result.notImplemented();
        else handler.onMethodCall(new MethodCall(method, arguments), result);
        return result;
    }

    @Override
    public void send(String channel, Object message, Object reply) {
        sent.add(new Object[] {channel, message});
    }
}
