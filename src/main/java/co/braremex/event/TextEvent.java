/*
 * Immutable event pairing a text with an enabled flag, both set only in the constructor.
 */
package co.braremex.event;

public class TextEvent {
    private boolean enabled;
    private String text;

    public TextEvent(String text, boolean enabled) {
        this.text = text;
        this.enabled = enabled;
    }

    public String getText() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
