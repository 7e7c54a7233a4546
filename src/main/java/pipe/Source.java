package pipe;

/**
 * Hands on the values a task produces to the task that consumes them.
 */
public interface Source<T> {
    /** The next value; blocks until one comes, null once the producer is done. */
    T take();
}
