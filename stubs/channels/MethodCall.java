// Stand-in for the Dart engine's method call (the engine cannot run here): a method name and its
// arguments, as dart.DartExecutor delivers them to a channel's handler.
package channels;

import java.util.Map;

public class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument of a map-shaped call; null when absent or when there are no arguments. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
    }
}
