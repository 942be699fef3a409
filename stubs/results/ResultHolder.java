// Stand-in for the geolocation plugin's holder of a pending call's result.
package results;

public final class ResultHolder {
    public final Object methodResult;

    public ResultHolder(Object methodResult) {
        this.methodResult = methodResult;
    }
}
