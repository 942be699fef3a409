// Stand-in for the Dart engine's lifecycle reference handed to plugins with the activity.
package androidx.lifecycle;

public final class o_2 {
}
