// Stand-in for the Dart engine's reply to a method call: how a handler answers Dart.
package channels;

public interface ResultHandler {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
