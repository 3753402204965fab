/*
 * Replaces the Dart code on an engine's BinaryMessenger so tests can drive and observe the native
 * channels without a Dart VM. answer installs a handler that records each incoming message and
 * replies with a fixed value. send pushes a message the way Dart would and hands back whatever
 * reply arrived. await pumps the main looper for work that finishes on other threads. calls and
 * args are filled together by answer's handlers, so index i in both describes the same message.
 */
package com.evlenix.withu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Plays the Dart side on the engine's messenger: answers channels and records what arrives. */
public class DartSide {
    /**
     * Channel names are this prefix plus a method name, for example API + "exitGame".
     */
    public static final String API = "dev.flutter.pigeon.with_u.NativeCallFlutterApi.";
    private final BinaryMessenger messenger;
    public final List<String> calls = new ArrayList<>();
    public final List<Object> args = new ArrayList<>();

    public DartSide(BinaryMessenger messenger) {
        this.messenger = messenger;
    }

    /** Answers the channel with reply and records each message as "channel-suffix" and its args. */
    public void answer(String channel, Object reply) {
        channel(channel).setMessageHandler((message, r) -> {
            // Only the text after the last dot is kept, so API + "getToken" is recorded as
            // "getToken".
            calls.add(channel.substring(channel.lastIndexOf('.') + 1));
            args.add(message);
            r.reply(reply);
        });
    }

    public Object send(String channel, Object... message) {
        // "none" survives only when the reply callback has not run by the time send returns. That
        // tells a reply that never came apart from a real null reply, and it means send sees only
        // replies that arrive synchronously.
        Object[] reply = {"none"};
        // Arguments travel as one list, the shape the codec delivers to the native handler.
        channel(channel).send(new ArrayList<>(Arrays.asList(message)), r -> reply[0] = r);
        return reply[0];
    }

    public BasicMessageChannel<Object> channel(String name) {
        // A new channel object is built on every call. Setting a handler on it replaces any
        // handler the messenger already holds for that name.
        return new BasicMessageChannel<>(messenger, name, new StandardMessageCodec());
    }

    /** Runs the main looper until the condition holds, for work that other threads post. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The loop stops after 500 rounds of 10 ms, about 5 seconds, without failing. A condition
        // that never holds shows up in the caller's later assertions.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
