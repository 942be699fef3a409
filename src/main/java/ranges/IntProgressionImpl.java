package ranges;

import java.util.Iterator;

public final class IntProgressionImpl implements IntProgression {
    public final int first;
    public final int last;
    public final int step;

    public IntProgressionImpl(int first, int last, int step) {
        this.first = first;
        this.last = last;
        this.step = step;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntProgressionIterator(first, last, step);
    }
}
