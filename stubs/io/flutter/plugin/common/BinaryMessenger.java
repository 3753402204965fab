// Stand-in for the Flutter engine's binary messenger (the Flutter engine is a host program and is
// not rebuilt here): delivers each message in-process to the handler set for its channel name; a
// channel with no handler answers null.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {

    public interface BinaryReply {
        void reply(ByteBuffer reply);
    }

    public interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();

    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        // Passes the message to a handler on this side in the same call, whereas Flutter sends it
        // to Dart.
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            callback.reply(null);
        } else {
            handler.onMessage(message, callback);
        }
    }

    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }
}
