/*
 * Gives a task the context and a runImpl hook; run calls it directly with no wrapping, so any
 * exception reaches whoever called run.
 */
package tasks;

import app.reader.AppContext;
import app.service.AbstractTask;
import app.task.TaskType;

/**
 * A task that works on the local store and files only.
 */
public abstract class LocalTask extends AbstractTask {

    private final AppContext context;

    protected LocalTask(AppContext context, TaskType kind) {
        super(kind);
        this.context = context;
    }

    protected AppContext getContext() {
        return context;
    }

    protected abstract void runImpl();

    @Override
    protected void run() {
        runImpl();
    }
}
