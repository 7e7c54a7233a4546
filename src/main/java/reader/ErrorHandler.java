package reader;

import app.task.result.Task;

/**
 * Receives the errors of tasks that no task listener handled.
 */
public interface ErrorHandler {

    void onError(Task task, Throwable e);
}
