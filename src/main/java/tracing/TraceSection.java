package tracing;

import android.os.Trace;

public final class TraceSection {
    /** Opens a trace section; the caller closes it with Trace.endSection. Names are cut to 127 chars. */
    public static void begin(String name) {
        Trace.beginSection(name.length() > 127 ? name.substring(0, 127) : name);
    }
}
