package co.braremex.event;

/**
 * Carries one mutable public boolean; subscribers read flag directly, no getter.
 */
public class FlagEvent {
    public boolean flag;

    public FlagEvent(boolean flag){
        this.flag = flag;
    }
}
