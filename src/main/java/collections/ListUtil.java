package collections;

import java.util.ArrayList;
import java.util.Collection;

public final class ListUtil {
    /** A new list of first's elements followed by second's. */
    public static ArrayList concat(Collection first, Collection second) {
        ArrayList result = new ArrayList(first.size() + second.size());
        result.addAll(first);
        result.addAll(second);
        return result;
    }
}
