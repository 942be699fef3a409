// Stand-in for the camera plugin's reply callback of a sent event: the result it reports to.
package camera;

import wrappers.ResultWrapper;

public final class PigeonErrorCallback {
    public final ResultWrapper result;
    public final String channelName;
    public final int kind;

    public PigeonErrorCallback(ResultWrapper result, String channelName, int kind) {
        this.result = result;
        this.channelName = channelName;
        this.kind = kind;
    }
}
