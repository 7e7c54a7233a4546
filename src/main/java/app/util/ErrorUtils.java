/*
 * Finds the first error of a given type among an error and its chain of causes.
 */
package app.util;

/**
 * Looks through an error's chain of causes.
 */
public final class ErrorUtils {
    private ErrorUtils() {
    }

    /**
     * The first error of the given type in the chain starting at error, or null.
     */
    public static <T extends Throwable> T findCause(Throwable error, Class<T> type) {
        // An error whose cause is itself ends the walk, because following it would repeat forever.
        for (Throwable t = error; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (type.isInstance(t)) {
                return type.cast(t);
            }
        }
        return null;
    }
}
