package event;

/**
 * Posted on EventBus when a currency balance changes; UnityBridgeService forwards it to Unity.
 */
public class CurrencyEvent {
    private final int type;
    private final long num;

    public CurrencyEvent(int type, long num) {
        this.type = type;
        this.num = num;
    }

    public int getType() {
        return type;
    }

    public long getNum() {
        return num;
    }
}
