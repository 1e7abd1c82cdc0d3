/*
 * Subscribers read value directly; the class offers no getter or setter.
 */
package co.braremex.event;

/**
 * Carries one public String stored as given; it may be null.
 */
public class UpdateAccountTitleEvent {
    public String value;
    public UpdateAccountTitleEvent(String value){
        this.value = value;
    }
}
