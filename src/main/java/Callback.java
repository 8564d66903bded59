/**
 * A deferred action, such as a container's layout on resize.
 */
public interface Callback {
    void execute();
}
