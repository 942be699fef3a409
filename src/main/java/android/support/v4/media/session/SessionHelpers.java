package android.support.v4.media.session;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.coroutines.ContextElement;
import app.coroutines.ContextFolder;
import app.coroutines.ContextKey;
import app.coroutines.CoroutineContextSet;
import app.coroutines.EmptyContext;

import life.iqraquran.app.AdhanReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

import runtime.Checks;

public final class SessionHelpers {
    /**
     * Sets one alarm per future entry (keys id, at in epoch ms, title, body, sounds); past ones are
     * skipped, as are entries that are not objects. Exact alarms are used when asked for and allowed. Returns how many were set.
     */
    public static int scheduleAlarms(Context context, JSONArray alarms, boolean exact) {
        AlarmManager am = context.getSystemService(AlarmManager.class);
        boolean canExact = exact && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms());
        long now = System.currentTimeMillis();
        int count = 0;
        for (int i = 0; i < alarms.length(); i++) {
            JSONObject alarm = alarms.optJSONObject(i);
            long at = alarm == null ? 0 : alarm.optLong("at");
            if (at <= now) continue;
            JSONArray sounds = alarm.optJSONArray("sounds");
            String[] soundIds = new String[sounds == null ? 0 : sounds.length()];
            for (int j = 0; j < soundIds.length; j++) soundIds[j] = sounds.optString(j);
            Intent fire = fireIntent(context)
                .putExtra("title", alarm.optString("title"))
                .putExtra("body", alarm.optString("body"))
                .putExtra("sounds", soundIds);
            PendingIntent pi = alarmIntent(context, alarm.optInt("id"), fire);
            if (canExact) am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi);
            else am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi);
            count++;
        }
        return count;
    }

    static Intent fireIntent(Context context) {
        return new Intent("life.iqraquran.app.ADHAN_FIRE").setClass(context, AdhanReceiver.class);
    }

    /** The alarm's PendingIntent; the request code is the alarm id, so the same id replaces it. */
    static PendingIntent alarmIntent(Context context, int id, Intent fire) {
        return PendingIntent.getBroadcast(context, id, fire, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static ContextElement elementGet(ContextElement element, ContextKey key) {
        return Checks.areEqual(element.getKey(), key) ? element : null;
    }

    public static CoroutineContextSet elementMinusKey(ContextElement element, ContextKey key) {
        return Checks.areEqual(element.getKey(), key) ? EmptyContext.EMPTY : element;
    }

    /** Adds each element of context in turn; a later element replaces one with the same key. */
    public static CoroutineContextSet elementPlus(CoroutineContextSet self, CoroutineContextSet context) {
        return context == EmptyContext.EMPTY ? self : (CoroutineContextSet) context.fold(self, new ContextFolder(1));
    }
}
