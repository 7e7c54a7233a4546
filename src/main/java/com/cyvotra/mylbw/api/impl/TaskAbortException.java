/*
 * Marks a task as aborted, with the fixed message "aborted" and the task's status kept for
 * callers.
 */
package com.cyvotra.mylbw.api.impl;

import app.task.Task;

public class TaskAbortException extends TaskException {

    /**
     * Kept separately from the parent's status so the overridden getStatus reads it.
     */
    private final Task status2;

    public TaskAbortException(Task status2) {
        super(status2, "aborted");
        this.status2 = status2;
    }

    @Override
    public Task getStatus() {
        return status2;
    }
}
