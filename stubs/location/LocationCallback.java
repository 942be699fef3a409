// Stand-in for the geolocation plugin's error callback: answers the pending call with the error.
package location;

import app.channels.Strings;

import io.flutter.plugin.common.MethodChannel;

public final class LocationCallback {
    public final MethodChannel.Result result;

    public LocationCallback(MethodChannel.Result result) {
        this.result = result;
    }

    public void onError(int code) {
        result.error(Strings.errorCode(code), Strings.errorDescription(code), null);
    }
}
