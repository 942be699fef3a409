package app.coroutines;

public final class ContextInterceptorKey implements ContextKey {
    public static final ContextInterceptorKey INSTANCE = new ContextInterceptorKey();
}
