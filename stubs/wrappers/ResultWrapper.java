// Stand-in for the camera plugin's result of a sent event.
package wrappers;

public final class ResultWrapper {
    public final int kind;

    public ResultWrapper(int kind) {
        this.kind = kind;
    }
}
