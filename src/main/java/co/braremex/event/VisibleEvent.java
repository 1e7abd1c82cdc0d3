package co.braremex.event;

/**
 * Carries one public boolean; subscribers read visible directly, nothing checked.
 */
public class VisibleEvent {
    public boolean visible;

    public VisibleEvent(boolean visible) {
        this.visible = visible;
    }
}
