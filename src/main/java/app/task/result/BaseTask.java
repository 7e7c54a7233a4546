/*
 * Routes AbstractTask's run hook to the abstract doExecute that subclasses implement.
 */
package app.task.result;

import app.service.AbstractTask;

public abstract class BaseTask extends AbstractTask {

    @Override
    protected void run() {
        doExecute();
    }

    protected abstract void doExecute();
}
