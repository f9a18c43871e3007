package app.reflect.api;

/**
 * A property as the reflection layer sees it.
 */
public interface ReflectedProperty extends ReflectedCallable {
}
