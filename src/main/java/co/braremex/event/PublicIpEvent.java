/*
 * The constructor stores its argument in flag; nothing else happens here.
 */
package co.braremex.event;

/**
 * Carries one mutable public boolean; subscribers read flag directly, no getter.
 */
public class PublicIpEvent {
    public boolean flag;

    public PublicIpEvent(boolean flag){
        this.flag = flag;
    }
}
