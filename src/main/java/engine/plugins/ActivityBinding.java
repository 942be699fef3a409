package engine.plugins;

import androidx.lifecycle.Lifecycle;

import app.channels.BaseActivity;

/** What an activity-aware plugin is handed: the activity and its lifecycle. */
public final class ActivityBinding {
    public final BaseActivity activity;
    public final Lifecycle lifecycle;

    public ActivityBinding(BaseActivity activity, Lifecycle lifecycle) {
        this.activity = activity;
        this.lifecycle = lifecycle;
    }
}
