/*
 * Posted by FollowFragment after every load response, success or error.
 */
package co.braremex.event;

public class FollowLoadedEvent {
    public FollowLoadedEvent() {
        super();
    }
}
