// Stand-in for the camera plugin's session: its event channel and its feature settings.
package camera;

import app.channels.PigeonChannel;

import java.util.HashMap;

/**
 * Keeps the event channel and settings built from the given camera characteristics.
 */
public final class CameraSession {
    public final PigeonChannel channel;
    public final Settings settings;

    public CameraSession(PigeonChannel channel, Object characteristics) {
        this.channel = channel;
        this.settings = new Settings(characteristics);
    }

    public static final class Settings {
        public final HashMap<String, Object> values = new HashMap<>();
        public final Settings holder = this;
        public final Object characteristics;

        Settings(Object characteristics) {
            this.characteristics = characteristics;
        }

        public Settings exposurePoint() {
            return this;
        }

        public Settings focusPoint() {
            return this;
        }
    }
}
