/*
 * Event carrying a single public, mutable on/off flag.
 */
package co.braremex.event;

public class EnabledEvent {
    public boolean enabled;

    public EnabledEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
