package app.coroutines;

import android.support.v4.media.session.SessionHelpers;

import functions.CombineOperation;

/**
 * An element in front of the rest of a context. Folding visits the rest first, so elements come in
 * the order they were added and an interceptor in front comes last.
 */
public final class CombinedContext implements CoroutineContextSet {
    public final ContextElement element;
    public final CoroutineContextSet rest;

    public CombinedContext(ContextElement element, CoroutineContextSet rest) {
        this.element = element;
        this.rest = rest;
    }

    @Override
    public Object fold(Object initial, CombineOperation operation) {
        return operation.fold(rest.fold(initial, operation), element);
    }

    @Override
    public ContextElement get(ContextKey key) {
        ContextElement found = element.get(key);
        return found != null ? found : rest.get(key);
    }

    @Override
    public CoroutineContextSet minusKey(ContextKey key) {
        if (element.get(key) != null) return rest;
        CoroutineContextSet newRest = rest.minusKey(key);
        if (newRest == rest) return this;
        return newRest == EmptyContext.EMPTY ? element : new CombinedContext(element, newRest);
    }

    @Override
    public CoroutineContextSet plus(CoroutineContextSet context) {
        return SessionHelpers.elementPlus(this, context);
    }

    @Override
    public String toString() {
        return "[" + fold("", new ContextFolder(0)) + "]";
    }
}
