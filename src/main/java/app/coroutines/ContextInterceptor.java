package app.coroutines;

/** The element that intercepts continuations; a context keeps it outermost. */
public interface ContextInterceptor extends ContextElement {
}
