/*
 * Helpers that throw when a value is null, and equality that tolerates nulls. Each throwing helper
 * builds its exception and then passes it through sanitizeStackTrace, which cuts this class's own
 * frames off the top of the trace. As a result, the trace starts at the code that made the check.
 */
package app.reflect;

import java.util.Arrays;

public class NullChecks {
    /**
     * Two nulls count as equal; a null and a non-null value never do.
     */
    public static boolean areEqual(Object obj1, Object obj2) {
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }

    public static void checkNotNullState(Object self, String parameterName) {
        if (self == null) throw sanitizeStackTrace(new IllegalStateException(parameterName + " must not be null"));
    }

    public static void checkNotNullPointer(Object self, String parameterName) {
        if (self == null) throw sanitizeStackTrace(new NullPointerException(parameterName + " must not be null"));
    }

    public static void throwNullParam(Object self, String parameterName) {
        if (self == null) throw sanitizeStackTrace(new NullPointerException(makeParamMessage(parameterName)));
    }

    public static void throwIllegalArgParam(Object self, String parameterName) {
        if (self == null) throw sanitizeStackTrace(new IllegalArgumentException(makeParamMessage(parameterName)));
    }

    public static String makeParamMessage(String parameterName) {
        // A fixed depth of 4 picks the frame reported as the caller; it relies on the exact chain
        // of calls through this class, and calling makeParamMessage along a different path would
        // name a different frame.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        return "Parameter specified as non-null is null: method " + caller.getClassName() + "." + caller.getMethodName() + ", parameter " + parameterName;
    }

    public static <T extends Throwable> T sanitizeStackTrace(T exception) {
        String className = NullChecks.class.getName();
        StackTraceElement[] elements = exception.getStackTrace();
        int i = -1;
        // After the loop, i holds the last frame that belongs to this class, or -1 if there is
        // none.
        for (int s = 0, size = elements.length; s < size; s++) {
            StackTraceElement element = elements[s];
            if (className.equals(element.getClassName())) i = s;
        }
        // For frames [sanitizeStackTrace, throwNullParam, Caller.run, ...], i is 1, so the kept
        // trace starts at Caller.run; with no match, i becomes 0 and the whole trace is kept.
        i += 1;
        exception.setStackTrace(Arrays.copyOfRange(elements, i, elements.length));
        return exception;
    }
}
