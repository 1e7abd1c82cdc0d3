package co.braremex.event;

/**
 * flag is package-private; code outside this package must call getFlag.
 */
public class StateEvent {
    boolean flag;

    public StateEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
