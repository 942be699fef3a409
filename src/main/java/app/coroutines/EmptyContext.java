/*
 * A context with no elements, used through the single shared EMPTY instance. Folding returns the
 * initial value, lookup finds nothing, removal returns the context itself, and adding another
 * context returns that context unchanged.
 */
package app.coroutines;

import java.io.Serializable;

import functions.CombineOperation;

import runtime.Checks;

public final class EmptyContext implements CoroutineContextSet, Serializable {
    public static final EmptyContext EMPTY = new EmptyContext();

    @Override
    public final Object fold(Object initial, CombineOperation operation) {
        return initial;
    }

    @Override
    public final ContextElement get(ContextKey key) {
        // The key is still checked for null even though no element can ever match it.
        Checks.checkParameter("key", key);
        return null;
    }

    @Override
    public final CoroutineContextSet minusKey(ContextKey key) {
        Checks.checkParameter("key", key);
        return this;
    }

    @Override
    public final CoroutineContextSet plus(CoroutineContextSet context) {
        Checks.checkParameter("context", context);
        return context;
    }

    @Override
    public final int hashCode() {
        // Every empty context hashes to the same constant, which fits with there being one shared
        // instance.
        return 0;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }

    /** Deserializing yields the shared instance, so identity checks against EMPTY still hold. */
    private Object readResolve() {
        return EMPTY;
    }
}
