/*
 * Carries one payment outcome from the poster to its reader: the constructor stores a Result,
 * whose four values are fixed when it is built and read back through getters.
 */
package event;

/**
 * Posted on EventBus when an in-game payment ends; UnityBridgeService forwards its result to Unity.
 */
public class GamePayEvent {
    private final Result result;

    /**
     * No null check is made, so a null result is stored as given and getResult then returns null.
     */
    public GamePayEvent(Result result) {
        this.result = result;
    }

    public Result getResult() {
        return result;
    }

    /**
     * Static, so a Result can be built on its own before an event wraps it.
     */
    public static class Result {
        private final int code;
        private final String message;
        private final String orderId;
        private final int channel;

        public Result(int code, String message, String orderId, int channel) {
            this.code = code;
            this.message = message;
            this.orderId = orderId;
            this.channel = channel;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getOrderId() {
            return orderId;
        }

        public int getChannel() {
            return channel;
        }
    }
}
