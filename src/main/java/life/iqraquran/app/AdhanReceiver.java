/*
 * Turns a fired-alarm broadcast into a foreground start of AdhanService, passing the title, body
 * and sound ids as extras. Any extra that is missing gets an empty default. Every other broadcast
 * action rebuilds the alarm schedule from the JSON list saved in the adhan_native preferences,
 * using the stored exact flag, which defaults to true.
 */
package life.iqraquran.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.media.session.SessionHelpers;
import android.util.Log;

import org.json.JSONArray;

import runtime.Checks;

/**
 * Starts {@link AdhanService} for a fired adhan alarm; any other broadcast re-schedules the
 * saved alarms.
 */
public final class AdhanReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context ctx, Intent intent) {
        Checks.checkParameter("ctx", ctx);
        Checks.checkParameter("intent", intent);
        if (!Checks.areEqual(intent.getAction(), "life.iqraquran.app.ADHAN_FIRE")) {
            SharedPreferences prefs = ctx.getSharedPreferences("adhan_native", Context.MODE_PRIVATE);
            JSONArray alarms;
            try {
                // A missing list reads as "[]", and a list that fails to parse falls back to an
                // empty array, so the exception is not thrown out of onReceive.
                alarms = new JSONArray(prefs.getString("alarms", "[]"));
            } catch (Exception e) {
                alarms = new JSONArray();
            }
            // The returned count is only used for the log line.
            int count = SessionHelpers.scheduleAlarms(ctx, alarms, prefs.getBoolean("exact", true));
            Log.i("QTC-adhan", "restored " + count + " alarms");
            return;
        }

        String title = intent.getStringExtra("title");
        if (title == null) {
            title = "";
        }
        String body = intent.getStringExtra("body");
        if (body == null) {
            body = "";
        }
        String[] sounds = intent.getStringArrayExtra("sounds");
        // With these defaults, the service and the fallback notification never get null extras.
        if (sounds == null) {
            sounds = new String[0];
        }

        Intent svc = new Intent(ctx, AdhanService.class)
            .putExtra("title", title)
            .putExtra("body", body)
            .putExtra("sounds", sounds);
        try {
            ctx.startForegroundService(svc);
        } catch (Exception e) {
            // The service could not be started: post a plain notification instead.
            Log.w("QTC-adhan", "service refused, notifying instead: " + e);
            util.AccessLogger.notifyFallback(ctx, title, body, sounds);
        }
    }
}
