/*
 * Broadcasts one state change to every registered listener, in registration order.
 */
package events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import state.StateListener;
import state.Stateful;

/**
 * State listeners that are told of a change together; the list is itself a listener, so it can be
 * registered with another state holder.
 */
public class ListenerList<T extends Stateful> implements StateListener<T> {

    /**
     * Copy-on-write, so a listener may be added while a change is being broadcast; it hears from
     * the next change on.
     */
    private final List<StateListener<T>> listeners = new CopyOnWriteArrayList<>();

    public void addListener(StateListener<T> listener) {
        listeners.add(listener);
    }

    @Override
    public void onStateChanged(T owner) {
        for (StateListener<T> listener : listeners) {
            listener.onStateChanged(owner);
        }
    }
}
