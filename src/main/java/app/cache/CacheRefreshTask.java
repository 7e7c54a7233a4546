/*
 * A local task whose one step raises the repository-updated event on the context's event bus.
 */
package app.cache;

import app.reader.AppContext;
import app.task.TaskType;
import tasks.LocalTask;

/**
 * Tells the repository's listeners to read the documents afresh once the cache is emptied.
 */
public class CacheRefreshTask extends LocalTask {
    public CacheRefreshTask(AppContext context) {
        super(context, TaskType.LOCAL);
    }

    @Override
    protected void runImpl() {
        // No check is made first, so every run fires the event.
        getContext().getEventBus().onRepositoryUpdated();
    }
}
