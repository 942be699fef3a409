/*
 * Answers method calls from three channels, picked by the kind fixed at construction: kind 0
 * encodes raw RGBA pixels to JPEG, kind 1 schedules, tests, stops and reports adhan alarms, and
 * any other kind reads or switches the launcher icon among the activity's aliases. Every reply
 * goes through the ResultHandler. The JPEG path returns before replying and leaves the reply to a
 * background JpegEncodeTask, which posts it back through the activity's UI thread.
 */
package app.adhan.playback;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.media.session.AlarmScheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import life.iqraquran.app.AdhanService;
import life.iqraquran.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import app.channels.Strings;

import pairs.KeyValue;

import maps.LookupUtil;

import reply.MethodResult;

import channels.ChannelCallback;
import channels.MethodCall;
import channels.ResultHandler;

import runtime.Checks;

public final class AdhanChannelHandler implements ChannelCallback {
    /**
     * Selects which channel's calls this instance answers: 0, 1, or anything else.
     */
    public final int kind;
    public final MainActivity activity;

    public AdhanChannelHandler(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // channels.ChannelCallback
    public final void onMethodCall(MethodCall methodCall, ResultHandler resultHandler) {
        int kind = this.kind;
        MainActivity mainActivity = this.activity;
        switch (kind) {
            case 0:
                if (!Checks.areEqual(methodCall.method, "jpeg")) {
                    resultHandler.notImplemented();
                    return;
                }
                // A missing width or height becomes 0, which Bitmap.createBitmap rejects, so the
                // task replies with a "jpeg" error instead of an image. Quality defaults to 92 on
                // JPEG's 0 to 100 scale.
                byte[] rgba = (byte[]) methodCall.argument("rgba");
                Integer widthArg = (Integer) methodCall.argument("w");
                int width = widthArg != null ? widthArg.intValue() : 0;
                Integer heightArg = (Integer) methodCall.argument("h");
                int height = heightArg != null ? heightArg.intValue() : 0;
                Integer qualityArg = (Integer) methodCall.argument("quality");
                int quality = qualityArg != null ? qualityArg.intValue() : 92;
                // Encoding runs on a new thread so the calling thread is not held. The cast
                // assumes the handler passed in is a MethodResult.
                new Thread(new JpegEncodeTask(width, height, rgba, quality, mainActivity, (MethodResult) resultHandler)).start();
                return;
            case 1:
                // The application context is used for the service intent, the system services and
                // the scheduler.
                Context applicationContext = mainActivity.getApplicationContext();
                try {
                    String method = methodCall.method;
                    if (method != null) {
                        switch (method) {
                            case "schedule":
                                String alarms = (String) methodCall.argument("alarms");
                                // A missing alarms argument is read as an empty JSON array.
                                // Malformed JSON throws JSONException, which the catch below turns
                                // into an "adhan" error.
                                JSONArray alarmList = new JSONArray(alarms == null ? "[]" : alarms);
                                Boolean exact = (Boolean) methodCall.argument("exact");
                                // exact defaults to true when the argument is absent.
                                resultHandler.success(AlarmScheduler.schedule(applicationContext, alarmList, exact != null ? exact.booleanValue() : true));
                                return;
                            case "stop":
                                // Stop is delivered to AdhanService as an intent with the
                                // ADHAN_STOP action. The reply is sent right away, without waiting
                                // for the service to act on it.
                                applicationContext.startService(new Intent(applicationContext, AdhanService.class).setAction("life.iqraquran.app.ADHAN_STOP"));
                                resultHandler.success(null);
                                return;
                            case "status":
                                AudioManager systemService = applicationContext.getSystemService(AudioManager.class);
                                // canScheduleExactAlarms exists only from API 31 (S), so earlier
                                // versions report true.
                                boolean canScheduleExactAlarms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? applicationContext.getSystemService(AlarmManager.class).canScheduleExactAlarms() : true;
                                // alarmVolume is the alarm stream's level.
                                Map status = LookupUtil.mapOf(new KeyValue[] {new KeyValue("exact", Boolean.valueOf(canScheduleExactAlarms)), new KeyValue("alarmVolume", Integer.valueOf(systemService.getStreamVolume(AudioManager.STREAM_ALARM))), new KeyValue("playing", Boolean.valueOf(AdhanService.playing))});
                                // playing mirrors AdhanService's static playing flag at the moment
                                // of the call.
                                resultHandler.success(status);
                                return;
                            case "test":
                                String alarm = (String) methodCall.argument("alarm");
                                // The test alarm is parsed from a JSON object string, or an empty
                                // object when absent. Its id is forced to 99999 whatever the
                                // caller sent, and it is then wrapped in a one-element array for
                                // AlarmScheduler.addAlarms.
                                JSONObject testAlarm = new JSONObject(alarm == null ? "{}" : alarm).put("id", 99999);
                                Boolean testExact = (Boolean) methodCall.argument("exact");
                                boolean exactValue = testExact != null ? testExact.booleanValue() : true;
                                JSONArray testList = new JSONArray().put(testAlarm);
                                resultHandler.success(AlarmScheduler.addAlarms(applicationContext, testList, exactValue));
                                return;
                            default:
                                break;
                        }
                    }
                    // Reached for a null method name or any name not matched above.
                    resultHandler.notImplemented();
                } catch (Exception e) {
                    // Any exception in this branch, including JSON parse failures and failing
                    // system calls, becomes an "adhan" error carrying the exception message.
                    resultHandler.error("adhan", e.getMessage(), null);
                }
                return;
            default:
                String callMethod = methodCall.method;
                if (Checks.areEqual(callMethod, "get")) {
                    resultHandler.success(mainActivity.currentIcon());
                    return;
                }
                if (Checks.areEqual(callMethod, "set")) {
                    String name = (String) methodCall.argument("name");
                    // A null or unknown name falls through to the "bad_icon" error below.
                    if (name != null) {
                        ArrayList aliases = mainActivity.iconAliases;
                        if (aliases.contains(name)) {
                            // When the requested icon is already current, the enabled aliases are
                            // counted, and if exactly one is enabled the call succeeds without
                            // touching the PackageManager. For example, aliases [A, B] with A
                            // current and only A enabled give a count of 1 and an immediate reply
                            // of A. With both enabled the count is 2, and the code goes on to
                            // disable B.
                            if (mainActivity.currentIcon().equals(name)) {
                                Iterator iterator = aliases.iterator();
                                int enabledCount = 0;
                                while (iterator.hasNext()) {
                                    Object next = iterator.next();
                                    if (mainActivity.isIconEnabled((String) next) && ++enabledCount < 0) {
                                        throw new ArithmeticException("Count overflow has happened.");
                                    }
                                }
                                if (enabledCount == 1) {
                                    resultHandler.success(name);
                                    return;
                                }
                            }
                            PackageManager packageManager = mainActivity.getPackageManager();
                            // Enable the chosen alias before disabling the others, so there is no
                            // moment with no launcher entry.
                            packageManager.setComponentEnabledSetting(mainActivity.componentFor(name), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                            // Every other alias that is still enabled is turned off. DONT_KILL_APP
                            // keeps the running process alive through each change.
                            Iterator iterator2 = aliases.iterator();
                            while (iterator2.hasNext()) {
                                Object next2 = iterator2.next();
                                String alias = (String) next2;
                                if (!Checks.areEqual(alias, name) && mainActivity.isIconEnabled(alias)) {
                                    packageManager.setComponentEnabledSetting(mainActivity.componentFor(alias), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                                }
                            }
                            resultHandler.success(name);
                            return;
                        }
                    }
                    // The error message is built from the requested name.
                    resultHandler.error("bad_icon", Strings.concat("Unknown icon ", name), null);
                    return;
                }
                resultHandler.notImplemented();
                return;
        }
    }
}
