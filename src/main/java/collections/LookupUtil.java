package collections;

import java.util.Map;
import java.util.NoSuchElementException;

public final class LookupUtil {
    /** The value for key; a missing key throws. */
    public static Object getValue(Object key, Map map) {
        Object value = map.get(key);
        if (value == null && !map.containsKey(key)) throw new NoSuchElementException("Key " + key + " is missing in the map.");
        return value;
    }
}
