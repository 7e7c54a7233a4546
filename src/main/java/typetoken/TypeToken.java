package typetoken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

import reflection.TypeUtils;

/**
 * Usage:
 *
 * <pre>
 * TypeToken&lt;List&lt;String&gt;&gt; t = new TypeToken&lt;List&lt;String&gt;&gt;() {};
 * </pre>
 *
 * The {@code t} is the Reflection object representing the {@code List<String>} in the
 * assignment.
 *
 * If needed, the method {@code getRawType()} can be used to return
 * the plain {@code Class<T>} for the corresponding generic type.
 *
 * Example: {@code customType.getRawType() == List.class}
 *
 * @see Type
 */
public class TypeToken<T> {

    private final Type type;
    private final int hash;
    private final Class<? super T> rawType;

    /**
     * Meant for an anonymous direct subclass. The type is taken from its type argument, and the
     * hash is computed once.
     */
    protected TypeToken() {
        type = resolveType();
        // The raw class of the canonical type, e.g. List for List<String>.
        rawType = (Class<? super T>) TypeUtils.rawTypeOf(type);
        hash = type.hashCode();
    }

    public static <T> TypeToken<T> get(Class<T> type) {
        // Builds a token from a Class without subclassing.
        return new TypeToken<>(type);
    }

    public static TypeToken<?> get(Type type) {
        // Accepts any Type, so the token's parameter is unknown.
        return new TypeToken<>(type);
    }

    /**
     * Returns the type from super class's type parameter in {@link TypeUtils#canonicalize
     * canonical form}.
     */
    private Type resolveType() {
        // Only a direct subclass with a type argument works. A raw subclass gets the type-argument
        // message, and a deeper subclass gets the direct-subclass message.
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) superclass;
            if (parameterized.getRawType() == TypeToken.class) {
                return TypeUtils.canonicalize(parameterized.getActualTypeArguments()[0]);
            }
        } else if (superclass == TypeToken.class) {
            throw new IllegalStateException("TypeToken must be created with a type argument: new "
                    + "TypeToken<...>() {}; "
                    + "When using code shrinkers (ProGuard, R8, ...) make sure that generic "
                    + "signatures are preserved.");
        }
        throw new IllegalStateException("Must only create direct subclasses of TypeToken");
    }

    /**
     * Gets the raw type represented by this object. The raw type is the base type without any
     * type parameters. For example, the raw type for {@code Map<String, Integer>} is {@code Map}.
     */
    public final Class<? super T> getRawType() {
        return rawType;
    }

    public final Type getType() {
        return type;
    }

    @Override
    public final boolean equals(Object o) {
        // Equality goes through typesEqual, so that method must agree with the cached hash of the
        // canonical type.
        return o instanceof TypeToken<?> && TypeUtils.typesEqual(type, ((TypeToken<?>) o).type);
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    @Override
    public final String toString() {
        return TypeUtils.typeToString(type);
    }

    private TypeToken(Type type) {
        // A null type throws NullPointerException. The type is canonicalized before the raw type
        // and hash are derived from it.
        Objects.requireNonNull(type);
        this.type = TypeUtils.canonicalize(type);
        rawType = (Class<? super T>) TypeUtils.rawTypeOf(this.type);
        hash = this.type.hashCode();
    }
}
