package rd;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Objects;

/**
 * Null-tolerant helpers for the value classes of the JSON layer.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * True when both are null or a.equals(b).
     */
    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * "SimpleName[field=value,...]" over the object's own non-static fields, private ones included.
     */
    public static String reflectionToString(Object object) {
        if (object == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder(object.getClass().getSimpleName()).append('[');
        boolean first = true;
        for (Field field : object.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            if (!first) {
                builder.append(',');
            }
            first = false;
            try {
                builder.append(field.getName()).append('=').append(field.get(object));
            } catch (IllegalAccessException e) {
                builder.append(field.getName()).append("=?");
            }
        }
        return builder.append(']').toString();
    }
}
