// Stand-in for the Dart engine's entrypoint: which Dart function of which bundle to run.
package dart;

public final class DartEntrypoint {
    public final String bundlePath;
    public final String functionName;

    public DartEntrypoint(String bundlePath, String functionName) {
        this.bundlePath = bundlePath;
        this.functionName = functionName;
    }
}
