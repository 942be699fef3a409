package app.channels;

/** Told by the key-event channel's reply whether Dart handled the key event. */
public interface KeyEventHandler {
    void onHandled(boolean handled);
}
