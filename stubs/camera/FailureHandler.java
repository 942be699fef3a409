// Stand-in for the camera plugin's failure callback.
package camera;

public interface FailureHandler {
    void onFailure(String message);
}
