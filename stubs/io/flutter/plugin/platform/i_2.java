// Stand-in for the Dart engine's platform-views controller: the views registered, and what an
// attach gives it (the activity, the renderer, the platform-views channel).
package io.flutter.plugin.platform;

import engine.plugins.ViewRegistry;

import host.ChannelHandle;

public final class i_2 {
    public final ViewRegistry b = new ViewRegistry();
    public Object c;
    public Object f;
    public ChannelHandle h;

    /** Disposes of the platform views. */
    public void b() {
        b.views.clear();
    }
}
