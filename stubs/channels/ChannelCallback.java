// Stand-in for the Dart engine's method-call handler: what a channel hands each call from Dart to.
package channels;

public interface ChannelCallback {
    void onMethodCall(MethodCall call, ResultHandler result);
}
