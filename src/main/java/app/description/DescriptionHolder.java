/*
 * Holds a list of items and hands out only copies of it until close empties it.
 */
package app.description;

import java.util.ArrayList;
import java.util.List;

/**
 * The descriptions a task has fetched, held until the task closes it.
 */
public class DescriptionHolder<T> {
    private final List<T> items = new ArrayList<>();

    /** A copy of the items held now. */
    public List<T> getItems() {
        // Returns a new list, so callers cannot change the held items through it.
        return new ArrayList<>(items);
    }

    /** Drops the items held. */
    public void close() {
        items.clear();
    }
}
