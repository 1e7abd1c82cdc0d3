/*
 * Event carrying a single public, mutable integer count.
 */
package co.braremex.event;

public class CountEvent {
    public int count;
    public CountEvent(int count){
        this.count = count;
    }
}
