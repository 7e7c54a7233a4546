/*
 * Builds one string from values by appending the text of each, with the separator between them.
 */
package util;

/**
 * Joins the text of values with a separator.
 */
public final class Joiner {

    private Joiner() {
    }

    public static String join(String separator, Iterable<?> values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            // Checks the text built so far, so values with empty text add no separator: "", "a",
            // "b" joined by "," give "a,b". An empty iterable gives "".
            if (sb.length() > 0) {
                sb.append(separator);
            }
            // StringBuilder writes a null value as the text null.
            sb.append(value);
        }
        return sb.toString();
    }
}
