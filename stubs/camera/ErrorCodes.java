// Stand-in for the camera plugin's message codec: messages pass to the messenger as they are.
package camera;

public final class ErrorCodes {
    public static final ErrorCodes DEFAULT = new ErrorCodes();
}
