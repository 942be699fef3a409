// Stand-in for the Dart engine's second platform-views controller: the activity, its channel, the
// channel's handler and the overlay surface it may hold.
package io.flutter.plugin.platform;

import android.view.Surface;

import host.ChannelHandle;

public final class PlatformViewsController2 {
    public Object context;
    public ChannelHandle platformViewsChannel;
    public Surface overlaySurface;
    public Object overlaySurfaceControl;
    public final Object channelHandler = this;
}
