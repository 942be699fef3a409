package app.coroutines;

/** An element of a context, which is itself a context of one element. */
public interface ContextElement extends CoroutineContextSet {
    ContextKey getKey();
}
