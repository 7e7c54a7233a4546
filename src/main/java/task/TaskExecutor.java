package task;

import app.task.Task;

/**
 * Runs the legacy engine's tasks.
 */
public interface TaskExecutor {
    void execute(Task task);
}
