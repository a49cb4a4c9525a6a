/*
 * Provides argument, state and null checks that throw with String.valueOf of the message object,
 * plus a null-tolerant equality test.
 */
package app.checks;

public final class Preconditions2 {
    public static void checkArgument(boolean x, Object o) {
        if (!x) {
            throw new IllegalArgumentException(String.valueOf(o));
        }
    }

    public static void checkState(boolean x, Object o) {
        if (!x) {
            throw new IllegalStateException(String.valueOf(o));
        }
    }

    /**
     * Returns its argument unchanged, so it can wrap an expression inline.
     */
    public static <T> T checkNotNull(T t, Object o) {
        if (t == null) {
            throw new NullPointerException(String.valueOf(o));
        }

        return t;
    }

    /**
     * Two nulls are equal, while null against a non-null value is not.
     */
    public static boolean objectsEqual(Object o, Object o1) {
        return o == null ? o1 == null : o.equals(o1);
    }
}
