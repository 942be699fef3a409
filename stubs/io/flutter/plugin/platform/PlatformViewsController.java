// Stand-in for the Dart engine's platform-views controller: the views registered, and what an
// attach gives it (the activity, the renderer, the platform-views channel).
package io.flutter.plugin.platform;

import engine.plugins.ViewRegistry;

import host.ChannelHandle;

public final class PlatformViewsController {
    public final ViewRegistry registry = new ViewRegistry();
    public Object context;
    public Object renderer;
    public ChannelHandle platformViewsChannel;

    /** Disposes of the platform views. */
    public void disposeViews() {
        registry.views.clear();
    }
}
