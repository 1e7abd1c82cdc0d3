/*
 * Only a public constructor calling super(); instances carry no state.
 */
package co.braremex.event;

/**
 * Carries no data; subscribers react to the event type alone.
 */
public class SmsSentEvent {
    public SmsSentEvent() {
        super();
    }
}
