// Stand-in for the Dart engine's platform-views delegate: the two platform-views controllers.
package io.flutter.plugin.platform;

public final class PlatformViewsControllerDelegator {
    public PlatformViewsController platformViewsController;
    public PlatformViewsController2 platformViewsController2;
}
