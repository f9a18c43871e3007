/*
 * Static helpers that join two or three strings through one StringBuilder; the class has no state
 * and cannot be instantiated.
 */
package common.util.text.concat;

/**
 * Joins strings the way a StringBuilder does (a null part reads "null").
 */
public final class StringBuilderHelper {

    private StringBuilderHelper() {
    }

    public static String concat(String first, String second) {
        return newBuilder(first, second).toString();
    }

    public static String concat(String first, String second, String third) {
        // concat("a", null, "c") returns "anullc".
        return newBuilder(first, second).append(third).toString();
    }

    // A builder already holding first and second, for the caller to append more.
    public static StringBuilder newBuilder(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }
}
