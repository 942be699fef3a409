package maps;

import java.util.LinkedHashMap;

import pairs.KeyValue;

public final class LookupUtil {
    /** A map of the pairs in order; a later pair replaces an earlier one with the same key. */
    public static LinkedHashMap mapOf(KeyValue[] pairs) {
        LinkedHashMap map = new LinkedHashMap(pairs.length * 2);
        for (KeyValue pair : pairs) map.put(pair.first, pair.second);
        return map;
    }
}
