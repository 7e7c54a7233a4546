/*
 * Backed by an unbounded LinkedBlockingQueue, so put never blocks; close enqueues a private end
 * mark that takers recognise by identity.
 */
package pipe;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A queue between a producing and a consuming task: take blocks until a value is put, and
 * answers null once the channel is closed and empty.
 */
public class Channel<T> implements Source<T> {
    private static final Object CLOSED = new Object();
    private final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<>();
    private volatile boolean closed;

    public void put(T value) {
        queue.add(value);
    }

    public void close() {
        closed = true;
        queue.add(CLOSED);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T take() {
        try {
            Object value = queue.take();
            // Compared by identity with an object no caller can reach, so no value that was put is
            // mistaken for the end.
            if (value == CLOSED) {
                // Leaves the mark for any further taker.
                queue.add(CLOSED);
                return null;
            }
            return (T) value;
        } catch (InterruptedException e) {
            // Restores the interrupt flag and answers null, so an interrupted consumer stops as if
            // the channel had ended.
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
