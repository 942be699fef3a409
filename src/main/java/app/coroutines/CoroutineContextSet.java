/*
 * Context operations: fold over the elements, look up or remove by key, and combine with another
 * context.
 */
package app.coroutines;

import functions.CombineOperation;

public interface CoroutineContextSet {
    Object fold(Object obj, CombineOperation combineOperation);

    ContextElement get(ContextKey contextKey);

    CoroutineContextSet minusKey(ContextKey contextKey);

    CoroutineContextSet plus(CoroutineContextSet coroutineContextSet);
}
