// Stand-in for the Flutter engine's message codec interface (the engine is a host program and is
// not rebuilt here).
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface MessageCodec<T> {
    ByteBuffer encodeMessage(T message);

    T decodeMessage(ByteBuffer message);
}
