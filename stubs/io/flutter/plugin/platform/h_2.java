// Stand-in for the Dart engine's second platform-views controller: the activity, its channel, the
// channel's handler and the overlay surface it may hold.
package io.flutter.plugin.platform;

import android.view.Surface;

import host.ChannelHandle;

public final class h_2 {
    public Object c;
    public ChannelHandle f;
    public Surface l;
    public Object m;
    public final Object o = this;
}
