package app.reflect.api;

/**
 * A callable as the reflection layer sees it.
 */
public interface ReflectedCallable {
}
