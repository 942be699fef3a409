package app.coroutines;

/** The key that an element is stored and looked up under. */
public interface ContextKey {
}
