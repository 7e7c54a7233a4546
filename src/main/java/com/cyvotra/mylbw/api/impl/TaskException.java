/*
 * Exception that carries the Task whose work failed, along with a message and an optional cause.
 */
package com.cyvotra.mylbw.api.impl;

import app.task.Task;

public class TaskException extends Exception {

    private final Task status;

    public TaskException(Task status, String message) {
        this(status, message, null);
    }

    public Task getStatus() {
        return status;
    }

    @Override
    public boolean equals(final Object o) {
        // Equality depends only on the causes: both must be null or equal. Status and message are
        // not compared.
        boolean result = o instanceof TaskException;

        if (result) {
            TaskException other = (TaskException) o;
            result = getCause() != null ? getCause().equals(other.getCause()) : other.getCause() == null;
        }
        return result;
    }

    @Override
    public String toString() {
        // For example, a message "aborted" in a subclass renders as "TaskAbortException[aborted]".
        return getClass().getSimpleName() + "[" + getMessage() + "]";
    }

    public TaskException(Task status, String message, Exception cause) {
        super(message, cause);
        this.status = status;
    }
}
