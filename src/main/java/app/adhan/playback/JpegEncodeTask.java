/*
 * Encodes raw RGBA pixels into JPEG bytes off the UI thread and posts the outcome back through the
 * activity. DispatchTask kind 2 carries the bytes to a success reply, and kind 3 carries any
 * Throwable to a "jpeg" error.
 */
package app.adhan.playback;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import life.iqraquran.app.MainActivity;

import reply.MethodResult;

public final class JpegEncodeTask implements Runnable {
    public final MainActivity activity;
    public final int h;
    public final byte[] rgba;
    public final MethodResult result;
    public final int w;

    public JpegEncodeTask(int w, int h, byte[] rgba, int quality, MainActivity mainActivity, MethodResult methodResult) {
        this.w = w;
        this.h = h;
        this.rgba = rgba;
        this.quality = quality;
        this.activity = mainActivity;
        this.result = methodResult;
    }

    public final int quality;

    @Override // java.lang.Runnable
    public final void run() {
        try {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // The array must hold at least w × h × 4 bytes, one per channel in ARGB_8888. A 2×2
            // image needs 16 bytes, and a shorter array throws and is reported as an error.
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            bitmap.recycle();
            // Replies are posted to the UI thread rather than sent from this worker thread.
            activity.runOnUiThread(new DispatchTask(2, result, byteArrayOutputStream));
        } catch (Throwable th) {
            activity.runOnUiThread(new DispatchTask(3, result, th));
        }
    }
}
