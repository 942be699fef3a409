// Stand-in for the Dart engine's method call, the same object under the plugin API's name.
package io.flutter.plugin.common;

public final class MethodCall extends channels.MethodCall {
    public MethodCall(String method, Object arguments) {
        super(method, arguments);
    }
}
