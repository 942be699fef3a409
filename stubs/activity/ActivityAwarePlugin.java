// Stand-in for the Dart engine's interface of plugins that follow the activity.
package activity;

import engine.plugins.ActivityBinding;

public interface ActivityAwarePlugin {
    void onAttachedToActivity(ActivityBinding binding);

    void onReattachedToActivityForConfigChanges(ActivityBinding binding);

    void onDetachedFromActivity();
}
