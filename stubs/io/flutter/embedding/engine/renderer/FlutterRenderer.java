// Stand-in for the Dart engine's renderer: nothing is drawn here.
package io.flutter.embedding.engine.renderer;

public final class FlutterRenderer {
}
