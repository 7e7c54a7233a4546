/*
 * A fallback ErrorHandler that only logs. The task and the throwable go to the error log, and
 * nothing is rethrown or retried.
 */
package common;

import app.task.result.Task;
import logging.Logger;
import logging.LoggerFactory;
import reader.ErrorHandler;

/**
 * Logs an error no task handled itself.
 */
public class DefaultErrorHandler implements ErrorHandler {
    private final Logger log = LoggerFactory.getLogger(getClass());

    @Override
    public void onError(Task task, Throwable e) {
        log.error("unhandled error in {}", e, task);
    }
}
