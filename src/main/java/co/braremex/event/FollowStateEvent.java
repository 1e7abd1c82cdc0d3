/*
 * Wraps one boolean fixed at construction; getFlag returns it, and there is no setter.
 */
package co.braremex.event;

/**
 * flag is package-private; code outside this package must call getFlag.
 */
public class FollowStateEvent {
    boolean flag;

    public FollowStateEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
