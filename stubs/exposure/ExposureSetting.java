// Stand-in for the camera plugin's exposure-lock setting: its mode.
package exposure;

public final class ExposureSetting {
    public final int value;

    public ExposureSetting(int value) {
        this.value = value;
    }
}
