// Stand-in for the Dart engine's host-activity type: the activity an engine is attached to.
package host;

public interface ExclusiveActivity {
}
