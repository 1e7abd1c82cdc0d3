package co.braremex.event;

/**
 * Carries no data, so subscribers cannot learn the error's cause.
 */
public class ErrorEvent {
    public ErrorEvent() {}
}
