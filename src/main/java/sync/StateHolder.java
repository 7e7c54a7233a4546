/*
 * Keeps one enum state, starting from the idle value given to the constructor, and passes each
 * real change to its listener list. T is the subclass's own type, which makes the cast of this at
 * notification match what listeners expect.
 */
package sync;

import events.ListenerList;
import state.StateListener;
import state.Stateful;

public class StateHolder<T extends Stateful, E extends Enum> implements Stateful<T, E> {

    private final ListenerList<T> listeners = new ListenerList<>();

    private E state;

    public StateHolder(E idleState) {
        this.state = idleState;
    }

    public void addListener(StateListener<T> listener) {
        listeners.addListener(listener);
    }

    // listeners are only notified when the state actually changes
    public void setState(E status) {
        if (status == null) {
            throw new NullPointerException("state can not be null");
        }
        if (state != status) {
            // Stored before notifying, so listeners that call getState see the new value.
            state = status;
            listeners.onStateChanged((T) this);
        }
    }

    @Override
    public E getState() {
        return state;
    }
}
