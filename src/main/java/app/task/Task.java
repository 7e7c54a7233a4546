package app.task;

import com.cyvotra.mylbw.api.impl.TaskException;

/**
 * A unit of the legacy engine's work, run once by execute.
 */
public interface Task {

    Object getAttribute(String name);

    void abort();

    /**
     * Runs the task; a failure leaves as a TaskException.
     */
    void execute();

    void onComplete();

    void onCancel();

    /**
     * The task to run in place of this one after the error, or null.
     */
    Task getFallbackTask(TaskException error);
}
