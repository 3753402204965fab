/*
 * Carries typed calls from Android to Dart over Flutter message channels. Each
 * NativeCallFlutterApi method gathers its arguments, flattening a request object through its
 * toList, and hands them to send along with a converter. send opens a channel named after the
 * method and sorts the reply into Reply.error or Reply.success. The result classes read reply
 * lists by index, so each list position is part of the message layout. The request classes
 * likewise write a fixed order, and that order must not change on one side only.
 */
package app.bridge;

import alipay.channel.PigeonChannel;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Glue for the Android-to-Dart calls of the app: each NativeCallFlutterApi method sends its
 * arguments as a list and answers its Reply from the reply list, in the style of PigeonChannel.
 */
public class PigeonBridge {

    /**
     * Callback through which send reports each reply, either as a converted value or as a
     * FlutterError.
     */
    public interface Reply<T> {

        /**
         * Receives null when the method has no converter, when the reply list is empty, or when
         * its first element is null.
         */
        void success(T result);

        /** Failure callback. */
        void error(Throwable error);
    }

    /**
     * Result of getToken, decoded from a list with the token at index 0 and userId at index 1.
     */
    public static class TokenResult {
        private String token;
        private Long userId;

        public String getToken() {
            return token;
        }

        public Long getUserId() {
            return userId;
        }

        /**
         * Index 0 is cast to String and index 1 is widened through toLong, so an Integer or a Long
         * both become Long. A list shorter than two throws IndexOutOfBoundsException, and an
         * element of the wrong type throws ClassCastException.
         */
        static TokenResult fromList(List<Object> list) {
            TokenResult result = new TokenResult();
            result.token = (String) list.get(0);
            result.userId = toLong(list.get(1));
            return result;
        }
    }

    /**
     * Result of hasUserAuthorizedPermission, with the permission name at index 0 and the numeric
     * code at index 1.
     */
    public static class PermissionStatus {
        private String permission;
        private Long code;

        public String getPermission() {
            return permission;
        }

        public Long getCode() {
            return code;
        }

        /**
         * Same positional reading as TokenResult.fromList; a null code element stays null.
         */
        static PermissionStatus fromList(List<Object> list) {
            PermissionStatus status = new PermissionStatus();
            status.permission = (String) list.get(0);
            status.code = toLong(list.get(1));
            return status;
        }
    }

    /**
     * Argument of gamePayRequest, sent as a four-element list in the order channel, extra,
     * orderId, orderInfo.
     */
    public static class GamePayRequest {
        private Long channel;
        private String extra;
        private String orderId;
        private String orderInfo;

        /**
         * Copies the fixed-size Arrays.asList view into a resizable ArrayList; fields that were
         * never set travel as null entries.
         */
        List<Object> toList() {
            return new ArrayList<>(Arrays.asList(channel, extra, orderId, orderInfo));
        }

        /**
         * Writes straight into one GamePayRequest and build returns that same instance, so setter
         * calls made after build change the request already handed out.
         */
        public static final class GamePayRequestBuilder {
            private final GamePayRequest request = new GamePayRequest();

            public GamePayRequestBuilder channel(Long channel) {
                request.channel = channel;
                return this;
            }

            public GamePayRequestBuilder extra(String extra) {
                request.extra = extra;
                return this;
            }

            public GamePayRequestBuilder orderId(String orderId) {
                request.orderId = orderId;
                return this;
            }

            public GamePayRequestBuilder orderInfo(String orderInfo) {
                request.orderInfo = orderInfo;
                return this;
            }

            public GamePayRequest build() {
                return request;
            }
        }
    }

    /**
     * Argument of follow, sent as the list [userId, isFollow].
     */
    public static class FollowRequest {
        private Long userId;
        private Boolean isFollow;

        List<Object> toList() {
            return new ArrayList<>(Arrays.asList(userId, isFollow));
        }

        /**
         * Unlike GamePayRequestBuilder, the setters return void, so calls cannot be chained. build
         * copies the current values into a new FollowRequest on every call.
         */
        public static final class FollowRequestBuilder {
            private Long userId;
            private Boolean isFollow;

            public void setUserId(Long userId) {
                this.userId = userId;
            }

            public void setIsFollow(Boolean isFollow) {
                this.isFollow = isFollow;
            }

            public FollowRequest build() {
                FollowRequest request = new FollowRequest();
                request.userId = userId;
                request.isFollow = isFollow;
                return request;
            }
        }
    }

    /**
     * Result of follow: errorCode at index 0, userId at index 1, follow flag at index 2.
     */
    public static class FollowResult {
        private Long errorCode;
        private Long userId;
        private Boolean follow;

        public Long getErrorCode() {
            return errorCode;
        }

        public Long getUserId() {
            return userId;
        }

        public Boolean getFollow() {
            return follow;
        }

        /**
         * Both numeric fields pass through toLong; index 2 is cast to Boolean, so a non-boolean
         * element throws ClassCastException.
         */
        static FollowResult fromList(List<Object> list) {
            FollowResult result = new FollowResult();
            result.errorCode = toLong(list.get(0));
            result.userId = toLong(list.get(1));
            result.follow = (Boolean) list.get(2);
            return result;
        }
    }

    /**
     * Result of verifyTeenPwd: Boolean result at index 0, numeric code at index 1.
     */
    public static class TeenPwdResult {
        private Boolean result;
        private Long code;

        public Boolean getResult() {
            return result;
        }

        public Long getCode() {
            return code;
        }

        static TeenPwdResult fromList(List<Object> list) {
            TeenPwdResult teenPwdResult = new TeenPwdResult();
            teenPwdResult.result = (Boolean) list.get(0);
            teenPwdResult.code = toLong(list.get(1));
            return teenPwdResult;
        }
    }

    /** Build details of the Unity player, read from its build-info asset. */
    public static class UnityBuildInfo {
        /**
         * A plain mutable holder filled through its setters; it has no fromList, and every field
         * stays null until set.
         */
        private String buildName;
        private Long buildCode;
        private String buildDate;
        private String buildChannel;

        public String getBuildName() {
            return buildName;
        }

        public void setBuildName(String buildName) {
            this.buildName = buildName;
        }

        public Long getBuildCode() {
            return buildCode;
        }

        public void setBuildCode(Long buildCode) {
            this.buildCode = buildCode;
        }

        public String getBuildDate() {
            return buildDate;
        }

        public void setBuildDate(String buildDate) {
            this.buildDate = buildDate;
        }

        public String getBuildChannel() {
            return buildChannel;
        }

        public void setBuildChannel(String buildChannel) {
            this.buildChannel = buildChannel;
        }
    }

    /** Dart may send a small integer as Integer, so numbers are widened here. */
    private static Long toLong(Object value) {
        // Example: an Integer 7 becomes 7L. A null element stays null instead of throwing, but an
        // element that is not a Number throws ClassCastException.
        return value == null ? null : ((Number) value).longValue();
    }

    /**
     * Holds only the messenger; every call builds its own channel inside send.
     */
    public static class NativeCallFlutterApi {
        private final BinaryMessenger binaryMessenger;

        public NativeCallFlutterApi(BinaryMessenger argument) {
            this.binaryMessenger = argument;
        }

        /** The codec used by NativeCallFlutterApi. */
        static MessageCodec<Object> getCodec() {
            // Returns a new instance on every call, and send asks for one per message.
            return new StandardMessageCodec();
        }

        public void notifyAppForeground(Reply<Void> callback) {
            // With no arguments, send delivers an empty list. The null converter means success
            // always receives null.
            send("notifyAppForeground", callback, null);
        }

        public void notifyAppBackground(Long durationArg, Reply<Void> callback) {
            // durationArg becomes the single list element, even when it is null.
            send("notifyAppBackground", callback, null, durationArg);
        }

        public void exitGame(Reply<Void> callback) {
            send("exitGame", callback, null);
        }

        public void getToken(String attachArg, Reply<TokenResult> callback) {
            // The unchecked cast expects the reply element to be a list, which fromList then reads
            // by position.
            send("getToken", callback, value -> TokenResult.fromList((List<Object>) value), attachArg);
        }

        public void hasUserAuthorizedPermission(String permissionArg, Reply<PermissionStatus> callback) {
            send("hasUserAuthorizedPermission", callback,
                    value -> PermissionStatus.fromList((List<Object>) value), permissionArg);
        }

        public void getClientInfo(Reply<String> callback) {
            // The element is cast straight to String. A null element never reaches this cast,
            // because send reports it as success(null).
            send("getClientInfo", callback, value -> (String) value);
        }

        public void gamePayRequest(GamePayRequest requestArg, Reply<Void> callback) {
            // The four-element list is passed as the one vararg, so Dart receives it nested inside
            // the argument list. A null requestArg throws NullPointerException here, before
            // anything is sent.
            send("gamePayRequest", callback, null, requestArg.toList());
        }

        public void isFollow(List<Long> userIdsArg, Reply<Map<Long, Boolean>> callback) {
            // The ids are copied into a new ArrayList before sending. The reply map is cast
            // without checking its key or value types.
            send("isFollow", callback, value -> (Map<Long, Boolean>) value, new ArrayList<>(userIdsArg));
        }

        public void notifyGameViewOpen(Reply<Void> callback) {
            send("notifyGameViewOpen", callback, null);
        }

        public void notifyGameViewClose(Long durationArg, Reply<Void> callback) {
            send("notifyGameViewClose", callback, null, durationArg);
        }

        public void requestOpenSetting(Reply<Void> callback) {
            send("requestOpenSetting", callback, null);
        }

        public void reportError(String errorArg, Reply<Void> callback) {
            send("reportError", callback, null, errorArg);
        }

        public void trackGameEvent(String eventNameArg, String eventValueArg, Reply<Void> callback) {
            // The two strings travel as a two-element list in parameter order.
            send("trackGameEvent", callback, null, eventNameArg, eventValueArg);
        }

        public void follow(FollowRequest requestArg, Reply<FollowResult> callback) {
            // As in gamePayRequest, the request list is nested as the single argument; the reply
            // is decoded by FollowResult.fromList.
            send("follow", callback, value -> FollowResult.fromList((List<Object>) value), requestArg.toList());
        }

        public void verifyTeenPwd(String pwdArg, Reply<TeenPwdResult> callback) {
            send("verifyTeenPwd", callback, value -> TeenPwdResult.fromList((List<Object>) value), pwdArg);
        }

        public void saveImage(String pathArg, String titleArg, Reply<Boolean> callback) {
            // The reply element is cast directly to Boolean; a null element reaches success as
            // null, not false.
            send("saveImage", callback, value -> (Boolean) value, pathArg, titleArg);
        }

        /**
         * Sends the arguments as a list. A reply of more than one element is an error triple, a
         * non-list reply means no Dart handler answered, and otherwise its first element, read by
         * result (null for methods without a result), is the success value.
         */
        private <T> void send(String method, Reply<T> callback, Function<Object, T> result, Object... args) {
            // A new channel is built per call. Its name is the fixed prefix plus the method
            // string, so that string must exactly match the channel name the Dart handler listens
            // on.
            BasicMessageChannel<Object> channel = new BasicMessageChannel<>(
                    binaryMessenger, "dev.flutter.pigeon.with_u.NativeCallFlutterApi." + method, getCodec());
            // Varargs arrive as an array, so they are copied into an ArrayList for the codec to
            // encode as a list; a call with no args sends an empty list.
            channel.send(new ArrayList<>(Arrays.asList(args)), channelReply -> {
                // null is not an instance of List, so a null reply also takes the channel-error
                // branch.
                if (channelReply instanceof List) {
                    List<Object> listReply = (List<Object>) channelReply;
                    // Example: the reply ["code", "message", details] has size 3 and becomes
                    // FlutterError("code", "message", details). A success reply carries at most
                    // one element.
                    if (listReply.size() > 1) {
                        callback.error(new PigeonChannel.FlutterError(
                                (String) listReply.get(0), (String) listReply.get(1), listReply.get(2)));
                    } else if (listReply.isEmpty() || listReply.get(0) == null || result == null) {
                        callback.success(null);
                    } else {
                        // An exception thrown by the converter, such as ClassCastException,
                        // propagates out of this reply callback instead of reaching
                        // callback.error.
                        callback.success(result.apply(listReply.get(0)));
                    }
                } else {
                    // The fixed code "channel-error" lets callers tell an unanswered channel apart
                    // from an error that Dart reported.
                    callback.error(new PigeonChannel.FlutterError(
                            "channel-error", "Unable to establish connection on channel.", ""));
                }
            });
        }
    }
}
