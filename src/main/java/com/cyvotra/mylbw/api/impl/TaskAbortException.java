package com.cyvotra.mylbw.api.impl;

import viewmodel.BookmarksViewModel;

/**
 * Abort variant of TaskException whose message is always "aborted".
 */
public class TaskAbortException extends TaskException {

    private final BookmarksViewModel status2;

    public TaskAbortException(BookmarksViewModel status2) {
        super(status2, "aborted");
        this.status2 = status2;
    }

    /**
     * Returns its own copy of the status, which is the same value passed to the superclass.
     */
    @Override
    public BookmarksViewModel getStatus() {
        return status2;
    }
}
