package ranges;

/** Ints from a first to a last value by a step. */
public interface IntProgression extends Iterable<Integer> {
}
