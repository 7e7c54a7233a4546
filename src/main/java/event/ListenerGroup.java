/*
 * Fans each task callback out to every added listener, so one runner can report to many.
 */
package event;

import com.cyvotra.mylbw.api.impl.TaskAbortException;
import com.cyvotra.mylbw.api.impl.TaskException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.task.result.TaskListener;

/**
 * The task listeners of one task runner, told of each outcome in the order they were added. A
 * listener may be added from another thread while the task runs.
 */
public class ListenerGroup implements TaskListener {

    /**
     * Copy-on-write, so each loop walks a snapshot. A listener added during a notification is not
     * told of that outcome, and no ConcurrentModificationException occurs.
     */
    private final List<TaskListener> listeners = new CopyOnWriteArrayList<>();

    public void add(TaskListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onFinished() {
        for (TaskListener listener : listeners) listener.onFinished();
    }

    @Override
    public void onRetry() {
        for (TaskListener listener : listeners) listener.onRetry();
    }

    @Override
    public void onAbort(TaskAbortException e) {
        for (TaskListener listener : listeners) listener.onAbort(e);
    }

    @Override
    public void onError(TaskException e) {
        for (TaskListener listener : listeners) listener.onError(e);
    }
}
