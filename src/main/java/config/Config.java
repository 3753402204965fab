/*
 * Type-to-codec table queried by exact Type key, so a codec registered for one class is not found
 * for its subclasses or other parameterizations.
 */
package config;

import codec.ValueCodec;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the codecs to use, one per type.
 */
public final class Config {
    private final Map<Type, ValueCodec<?>> codecs;

    public Config(Map<Type, ValueCodec<?>> codecs) {
        // Copies the map, so later changes to the caller's map don't affect lookups; a null map
        // throws NullPointerException.
        this.codecs = new HashMap<>(codecs);
    }

    /**
     * Returns the codec for {@code type}, or null if there is none.
     */
    public ValueCodec<?> getCodec(Type type) {
        return codecs.get(type);
    }
}
