// Stand-in for the camera plugin's holder of the open session.
package camera;

public final class CameraSessionHolder {
    public final CameraSession session;

    public CameraSessionHolder(CameraSession session) {
        this.session = session;
    }
}
