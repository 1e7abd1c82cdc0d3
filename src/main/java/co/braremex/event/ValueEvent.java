package co.braremex.event;

/**
 * Carries one public String stored as given; it may be null.
 */
public class ValueEvent {
    public String value;
    public ValueEvent(String value){
        this.value = value;
    }
}
