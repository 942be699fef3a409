package profile;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

import background.BackgroundTasks;

/** Kind 0 hands the profile write to a background thread; any other kind writes the profile. */
public final class ContextTask implements Runnable {
    public final Context context;
    public final int kind;

    public ContextTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) BackgroundTasks.launch(new ContextTask(context, 1));
        else ProfileInstaller.writeProfile(context);
    }
}
