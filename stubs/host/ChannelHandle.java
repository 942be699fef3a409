// Stand-in for the Dart engine's system channels (navigation, platform views): a method channel on
// the messenger whose calls go to `handler` while it is set.
package host;

import dart.DartExecutor;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class ChannelHandle implements MethodChannel.MethodCallHandler {
    public final MethodChannel channel;
    public Object handler;

    /** Kind 20 and 21 are the platform-views channels; any other kind is navigation. */
    public ChannelHandle(DartExecutor messenger, int kind) {
        channel = new MethodChannel(messenger, kind == 20 ? "flutter/platform_views_2"
                : kind == 21 ? "flutter/platform_views" : "flutter/navigation");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (handler instanceof MethodChannel.MethodCallHandler)
            ((MethodChannel.MethodCallHandler) handler).onMethodCall(call, result);
        else result.notImplemented();
    }
}
