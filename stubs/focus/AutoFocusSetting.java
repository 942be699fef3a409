// Stand-in for the camera plugin's autofocus setting: its mode.
package focus;

public final class AutoFocusSetting {
    public final int value;

    public AutoFocusSetting(int value) {
        this.value = value;
    }
}
