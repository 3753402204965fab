/*
 * Wraps a reflective Type for use as a lookup key; getType returns the same object passed to the
 * constructor.
 */
package types;

import java.lang.reflect.Type;

/**
 * Names the type T of a value, generic types included.
 */
public final class TypeToken<T> {
    private final Type type;

    public TypeToken(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
