// Stand-in for the camera plugin's channel error: a code, a message and details.
package camera;

public final class ChannelError {
    public final String code;
    public final String message;
    public final Object details;

    public ChannelError(String code, String message, Object details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }
}
