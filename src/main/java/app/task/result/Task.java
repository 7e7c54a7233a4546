package app.task.result;

import com.cyvotra.mylbw.api.impl.TaskException;

/**
 * A unit of work that is run by a {@link TaskManager}.
 */
public interface Task {

    void onStart();

    Object getAttribute(String name);

    void onQueued();

    void onFinally();

    /**
     * Returns the task to run before retrying, or null to report the error.
     */
    Task recover(TaskException e);

    void onSuccess();

    /**
     * Called on each queued task a matching rule hands to a running task that waits for it.
     */
    void markMatched();
}
