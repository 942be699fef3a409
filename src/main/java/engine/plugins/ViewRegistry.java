package engine.plugins;

import java.util.HashMap;

/** The platform views of an engine, by view id. */
public final class ViewRegistry {
    public final HashMap<Integer, Object> views = new HashMap<>();
}
