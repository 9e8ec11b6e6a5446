package types;

import reflection.TypeSupport;

import java.lang.reflect.Type;

/**
 * A type and its raw class.
 */
public final class TypeRef {
    public final Type type;
    public final Class rawType;

    public TypeRef(Type type) {
        this.type = type;
        // Throws IllegalArgumentException here for any type that rawType cannot resolve.
        this.rawType = TypeSupport.rawType(type);
    }
}
