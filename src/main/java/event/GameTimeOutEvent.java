package event;

/**
 * Posted on EventBus when play time runs out; UnityBridgeService forwards it to Unity.
 */
public class GameTimeOutEvent {
    private final int type;
    private final boolean canContinue;

    public GameTimeOutEvent(int type, boolean canContinue) {
        this.type = type;
        this.canContinue = canContinue;
    }

    public int getType() {
        return type;
    }

    public boolean getCanContinue() {
        return canContinue;
    }
}
