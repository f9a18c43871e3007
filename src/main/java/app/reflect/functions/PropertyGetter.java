package app.reflect.functions;

/**
 * Marks a property reference that reads its value without arguments.
 */
public interface PropertyGetter {
}
