// Stand-in for the Dart engine's method channel (the engine cannot run here): a named channel on
// dart.DartExecutor. Its handler and result types are the channels.* ones under the plugin API's
// names, so both kinds of handler register on the same messenger.
package io.flutter.plugin.common;

import channels.ChannelCallback;
import channels.ResultHandler;

import dart.DartExecutor;

import reply.MethodResult;

import voice.VoiceListener;

public final class MethodChannel implements VoiceListener {
    public final DartExecutor messenger;
    public final String name;

    public MethodChannel(DartExecutor messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(ChannelCallback handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, new MethodCall(method, arguments), callback);
    }

    @Override
    public void send(String method, Object arguments, ResultHandler callback) {
        invokeMethod(method, arguments, (Result) callback);
    }

    public interface MethodCallHandler extends ChannelCallback {
        void onMethodCall(MethodCall call, Result result);

        @Override
        default void onMethodCall(channels.MethodCall call, ResultHandler result) {
            onMethodCall((MethodCall) call, (Result) result);
        }
    }

    public static class Result extends MethodResult {
    }
}
