/**
 * What a widget posts: its source, a code, and the pointer coordinates where they apply.
 */
public final class Event {
    public Widget source;
    public short code;
    public int x;
    public int y;
    public Object payload;

    public Event(Widget source) {
        this.source = source;
    }
}
