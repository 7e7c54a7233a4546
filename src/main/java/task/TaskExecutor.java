/*
 * Implementations need only the two-argument execute; the one-argument form passes a null
 * listener.
 */
package task;

import app.task.Task;
import app.task.result.TaskListener;

/**
 * Runs the legacy engine's tasks.
 */
public interface TaskExecutor {
    /**
     * Runs the task and reports its end to the listener, which may be null.
     */
    void execute(Task task, TaskListener listener);

    default void execute(Task task) {
        execute(task, null);
    }
}
