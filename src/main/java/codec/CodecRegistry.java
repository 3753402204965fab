/*
 * Turns a missing Config entry into a DecodeException naming the type, so callers never receive a
 * null codec.
 */
package codec;

import config.Config;
import types.TypeToken;

/**
 * Finds the codec a Config holds for a type.
 */
final class CodecRegistry {

    /**
     * Returns the Config's codec for the token's type; a type with no codec throws DecodeException.
     */
    static ValueCodec<?> create(Config config, TypeToken<?> typeToken) {
        ValueCodec<?> codec = config.getCodec(typeToken.getType());
        if (codec == null) {
            throw new DecodeException("No codec for " + typeToken.getType().getTypeName());
        }
        return codec;
    }
}
