package reader;

import app.task.Task;

/**
 * Receives errors raised for a bookmarks view model.
 */
public interface ErrorHandler {

    void onError(Task task, Throwable e);
}
