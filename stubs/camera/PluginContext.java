// Stand-in for the camera plugin's context: the sinks its listeners report to.
package camera;

public final class PluginContext {
    public final Sinks listenerSink;

    public PluginContext(CameraEventSink sensorListener) {
        listenerSink = new Sinks(sensorListener);
    }

    public static final class Sinks {
        public final CameraEventSink sensorListener;

        Sinks(CameraEventSink sensorListener) {
            this.sensorListener = sensorListener;
        }
    }
}
