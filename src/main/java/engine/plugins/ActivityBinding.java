package engine.plugins;

import androidx.lifecycle.o_2;

import app.channels.BaseActivity;

/** What an activity-aware plugin is handed: the activity and its lifecycle. */
public final class ActivityBinding {
    public final BaseActivity activity;
    public final o_2 lifecycle;

    public ActivityBinding(BaseActivity activity, o_2 lifecycle) {
        this.activity = activity;
        this.lifecycle = lifecycle;
    }
}
