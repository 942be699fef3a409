package app.adhan.playback;

import android.content.Context;
import android.hardware.SensorManager;

/** What the compass channel reads: the device's sensors and, through the context, its cameras. */
public final class CompassSensor {
    public final Context context;
    public final SensorManager sensorManager;

    public CompassSensor(Context context) {
        this.context = context;
        this.sensorManager = context.getSystemService(SensorManager.class);
    }
}
