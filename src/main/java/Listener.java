/**
 * Receives the events that a widget posts.
 */
public interface Listener {
    void handleEvent(Event event);
}
