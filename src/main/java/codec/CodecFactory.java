/*
 * Exposes codec creation, passing each config and type token straight to CodecRegistry.
 */
package codec;

import config.Config;
import types.TypeToken;

public final class CodecFactory {
    public static final ValueCodec<?> create(Config config, TypeToken<?> typeToken) {
        return CodecRegistry.create(config, typeToken);
    }
}
