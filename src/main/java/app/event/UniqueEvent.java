package app.event;

/**
 * A value handed through LiveData that is to be acted on once: getContentIfNotHandled returns it
 * the first time and null afterwards, so an observer that is re-attached does not act again.
 */
public class UniqueEvent<T> {
    private final T content;
    private boolean handled = false;

    public UniqueEvent(T content) {
        this.content = content;
    }

    public synchronized T getContentIfNotHandled() {
        if (handled) {
            return null;
        }
        handled = true;
        return content;
    }

    public T peekContent() {
        return content;
    }
}
