/*
 * A LocalTask whose only work, when dropLogin is set, is to set the validated flag in the reader
 * preferences to false; with dropLogin false it does nothing.
 */
package app.login;

import app.reader.AppContext;
import app.task.TaskType;
import tasks.LocalTask;

/**
 * Run in place of a request whose login the server refused, before the request is tried once
 * more: with dropLogin the reader's stored login no longer counts as valid, so the retry goes
 * without it.
 */
public class LoginRetryTask extends LocalTask {
    private final boolean dropLogin;

    public LoginRetryTask(AppContext context, boolean dropLogin) {
        super(context, TaskType.LOCAL);
        this.dropLogin = dropLogin;
    }

    @Override
    protected void runImpl() {
        if (dropLogin) {
            // Only sets false; nothing here sets the flag back to true.
            getContext().getReaderPreferences().setValidated(false);
        }
    }
}
