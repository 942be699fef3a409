/*
 * Carries the options createEngine reads when building an engine: the owning activity, fixed at
 * construction, plus entrypoint, route, arguments and two flags.
 */
package engine.plugins;

import dart.DartEntrypoint;

import app.channels.BaseActivity;

import java.util.List;

public final class EngineArgs {
    public DartEntrypoint dartEntrypoint;
    public String initialRoute;
    public List dartEntrypointArgs;
    public boolean automaticallyRegisterPlugins = true;
    public boolean waitForRestorationData = false;
    public final BaseActivity activity;

    public EngineArgs(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }
}
