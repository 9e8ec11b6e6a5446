/*
 * Reduces reflective Type values to usable forms. normalize replaces a wildcard or type variable
 * with its first bound, and rawType turns any supported Type into its Class, recursing through
 * normalize and through array components.
 */
package reflection;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

public final class TypeSupport {
    /**
     * A wildcard or a type variable stands for its first upper bound, so Map<? extends String, V>
     * counts as String-keyed.
     */
    public static Type normalize(Type type) {
        if (type instanceof WildcardType) {
            return ((WildcardType) type).getUpperBounds()[0];
        }
        if (type instanceof TypeVariable) {
            return ((TypeVariable) type).getBounds()[0];
        }
        return type;
    }

    /**
     * A parameterized type gives its raw class, and any Type kind not handled below throws
     * IllegalArgumentException.
     */
    public static Class rawType(Type type) {
        if (type instanceof Class) {
            return (Class) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            // Creates an empty array of the component's raw class only to get its class, so
            // List<String>[] gives List[].class.
            return Array.newInstance(rawType(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        if (type instanceof WildcardType || type instanceof TypeVariable) {
            return rawType(normalize(type));
        }
        throw new IllegalArgumentException("Unsupported type: " + type);
    }
}
