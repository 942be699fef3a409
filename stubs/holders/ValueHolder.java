// Stand-in for the camera plugin's holder of a reported value.
package holders;

public final class ValueHolder {
    public final Double value;

    public ValueHolder(Double value) {
        this.value = value;
    }
}
