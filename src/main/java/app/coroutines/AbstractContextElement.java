/*
 * A single context element that also serves as a one-element context. fold calls the operation
 * once, and lookup, key removal and combination are handed to the SessionHelpers element helpers,
 * which receive this element together with the other key or context.
 */
package app.coroutines;

import android.support.v4.media.session.SessionHelpers;

import functions.CombineOperation;

public abstract class AbstractContextElement implements ContextElement {
    public final ContextKey key;

    public AbstractContextElement(ContextKey key) {
        this.key = key;
    }

    @Override
    public final Object fold(Object initial, CombineOperation operation) {
        // Folding one element is exactly one call of the operation, starting from the initial
        // value.
        return operation.fold(initial, this);
    }

    @Override
    public CoroutineContextSet minusKey(ContextKey key2) {
        return SessionHelpers.elementMinusKey(this, key2);
    }

    @Override
    public final CoroutineContextSet plus(CoroutineContextSet context) {
        return SessionHelpers.elementPlus(this, context);
    }

    @Override
    public ContextElement get(ContextKey key2) {
        return SessionHelpers.elementGet(this, key2);
    }

    @Override
    public final ContextKey getKey() {
        return this.key;
    }
}
