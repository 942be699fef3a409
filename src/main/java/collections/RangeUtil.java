package collections;

import java.util.Collection;

public final class RangeUtil {
    /** The size of a collection, or 10 for an iterable whose size is not known. */
    public static int sizeOrDefault(Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
