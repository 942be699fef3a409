// Stand-in for the Dart engine's loader: there is no native library or Dart bundle to load here,
// so initialization only records where the bundle would be.
package startup;

import android.content.Context;

import java.io.File;

public final class EngineLoader {
    public boolean initialized;
    public AppInfo appInfo;

    public void startInitialization(Context context) {
        appInfo = new AppInfo(new File(context.getFilesDir(), "flutter_assets").getPath());
    }

    public void ensureInitializationComplete(Context context, String[] args) {
        initialized = true;
    }

    public static final class AppInfo {
        public final String bundlePath;

        AppInfo(String bundlePath) {
            this.bundlePath = bundlePath;
        }
    }
}
