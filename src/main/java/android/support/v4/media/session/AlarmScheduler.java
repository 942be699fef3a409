package android.support.v4.media.session;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AlarmScheduler {
    /**
     * Replaces the saved alarms: cancels the saved ones, saves the new list and exact under prefs
     * adhan_native, then sets them. Returns how many were set.
     */
    public static int schedule(Context context, JSONArray alarms, boolean exact) throws JSONException {
        SharedPreferences prefs = context.getSharedPreferences("adhan_native", Context.MODE_PRIVATE);
        AlarmManager am = context.getSystemService(AlarmManager.class);
        JSONArray saved = new JSONArray(prefs.getString("alarms", "[]"));
        for (int i = 0; i < saved.length(); i++) {
            JSONObject old = saved.optJSONObject(i);
            if (old != null) am.cancel(SessionHelpers.alarmIntent(context, old.optInt("id"), SessionHelpers.fireIntent(context)));
        }
        prefs.edit().putString("alarms", alarms.toString()).putBoolean("exact", exact).apply();
        return addAlarms(context, alarms, exact);
    }

    /** Sets the alarms without saving them. */
    public static int addAlarms(Context context, JSONArray alarms, boolean exact) {
        return SessionHelpers.scheduleAlarms(context, alarms, exact);
    }
}
