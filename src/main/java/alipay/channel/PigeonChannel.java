/*
 * Defines the message-channel contract between Dart and this plugin in both directions.
 * AliPayApi.setUp installs a handler on the pay channel that unpacks the order string, calls the
 * Java implementation and replies with either a one-element result list or a three-element error
 * list from wrapError. PayResultFlutterApi sends a result map the other way and turns Dart's reply
 * into a PayCallback success or error. Both directions encode with StandardMessageCodec, so the
 * Dart side must use the same codec and channel names.
 */
package alipay.channel;

import android.util.Log;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PigeonChannel {

    public interface AliPayApi {

        /** The codec used by AliPayApi. */
        static MessageCodec<Object> getCodec() {
            return new StandardMessageCodec();
        }
        /**
         * Sets up an instance of `AliPayApi` to handle messages through the `binaryMessenger`.
         */
        static void setUp(BinaryMessenger binaryMessenger, AliPayApi api) {
                {
                // The name must match the one the Dart side sends on.
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.with_u.AliPayApi.pay", getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, reply) -> {
                                ArrayList<Object> wrapped = new ArrayList<Object>();
                                // Arguments arrive as a list in declaration order, so the order
                                // string is element 0.
                                ArrayList<Object> args = (ArrayList<Object>) message;
                                String orderInfoArg = (String) args.get(0);
                                // Any throwable from pay, not only FlutterError, is caught and
                                // sent back as an error reply, so Dart sees a failed call instead
                                // of no reply.
                                try {
                                    Boolean output = api.pay(orderInfoArg);
                                    wrapped.add(0, output);
                                } catch (Throwable exception) {
                                    wrapped = PigeonChannel.wrapError(exception);
                                }
                                reply.reply(wrapped);
                            });
                } else {
                    channel.setMessageHandler(null);
                }
            }
        }

        Boolean pay(String orderInfo);
    }
    /**
     * An IllegalStateException with message "x" becomes ["java.lang.IllegalStateException: x",
     * "IllegalStateException", "Cause: null, Stacktrace: ..."], whereas a FlutterError keeps its
     * own code, message and details.
     */
    protected static ArrayList<Object> wrapError(Throwable exception) {
        ArrayList<Object> errorList = new ArrayList<Object>(3);
        if (exception instanceof PigeonChannel.FlutterError) {
            PigeonChannel.FlutterError error = (PigeonChannel.FlutterError) exception;
            errorList.add(error.code);
            errorList.add(error.getMessage());
            errorList.add(error.details);
        } else {
            errorList.add(exception.toString());
            errorList.add(exception.getClass().getSimpleName());
            errorList.add(
                    "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
        }
        return errorList;
    }

    public interface PayCallback<T> {

        void success(T result);

        /** Failure callback. */
        void error(Throwable error);
    }
    public static class PayResultFlutterApi {
        private final BinaryMessenger binaryMessenger;
        public PayResultFlutterApi(BinaryMessenger argument) {
            this.binaryMessenger = argument;
        }

        /** The codec used by PayResultFlutterApi. */
        static MessageCodec<Object> getCodec() {
            return new StandardMessageCodec();
        }

        public void payResult(Map<String, String> resultArg, PayCallback<Void> callback) {
            final String channelName =
                    "dev.flutter.pigeon.with_u.AliPayCallback.payResult";
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(this.binaryMessenger, channelName, getCodec());
            // The map is wrapped in a one-element list, the same list-of-arguments shape the pay
            // handler unpacks.
            ArrayList<Object> args = new ArrayList<Object>(java.util.Collections.singletonList(resultArg));
            channel.send(
                    args,
                    channelReply ->
                            handleReply(callback,channelReply));
        }
        /**
         * A list of two or more elements is read as an error triple of code, message and details;
         * a shorter list, including the empty success reply, counts as success; anything that is
         * not a list, such as null, is reported as channel-error.
         */
        private static void handleReply(PayCallback callback, Object reply) {
            if (reply instanceof List) {
                List<Object> listReply = (List<Object>) reply;
                if (listReply.size() > 1) {
                    callback.error(
                            new PigeonChannel.FlutterError(
                                    (String) listReply.get(0),
                                    (String) listReply.get(1),
                                    (String) listReply.get(2)));
                } else {
                    callback.success(null);
                }
            } else {
                callback.error(new PigeonChannel.FlutterError("channel-error", "Unable to establish connection on channel.", ""));
            }
        }
    }

    /**
     * Lets an implementation choose the code and details Dart receives; wrapError passes them
     * through unchanged instead of using the class name and stack trace.
     */
    public static class FlutterError extends RuntimeException {

        /** The error code. */
        public final String code;

        /** The error details. */
        public final Object details;

        public FlutterError(String code, String message, Object details) {
            super(message);
            this.code = code;
            this.details = details;
        }
    }

}
