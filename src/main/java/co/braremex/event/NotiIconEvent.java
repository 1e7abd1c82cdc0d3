/*
 * The constructor copies its argument into visible and does nothing else.
 */
package co.braremex.event;

/**
 * Carries one public boolean; subscribers read visible directly, nothing checked.
 */
public class NotiIconEvent {
    public boolean visible;

    public NotiIconEvent(boolean visible) {
        this.visible = visible;
    }
}
