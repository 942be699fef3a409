/*
 * Delivers the final outcome of a speak request as a map with ok and error keys. TtsSpeaker.finish
 * runs it on the main looper.
 */
package app.adhan.playback;

import pairs.KeyValue;

import maps.LookupUtil;

import reply.MethodResult;

public final class SpeechResultTask implements Runnable {

    public final MethodResult result;
    public final boolean ok;

    public SpeechResultTask(MethodResult methodResult, boolean ok, String error) {
        this.result = methodResult;
        this.ok = ok;
        this.error = error;
    }

    public final String error;

    @Override // java.lang.Runnable
    public final void run() {
        // error is null on success, giving {ok: true, error: null}.
        result.success(LookupUtil.mapOf(new KeyValue[] {new KeyValue("ok", Boolean.valueOf(this.ok)), new KeyValue("error", this.error)}));
    }
}
