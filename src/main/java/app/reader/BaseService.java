package app.reader;

import logging.Logger;
import logging.LoggerFactory;
import app.task.Task;
import app.task.result.TaskListener;

/**
 * Base class for services that run tasks on the context's executor.
 */
public class BaseService {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    private final AppContext context;

    protected BaseService(AppContext context) {
        this.context = context;
    }

    protected <T extends Task> T submit(T task) {
        return submit(task, null);
    }


    /**
     * The task is returned so the caller can keep a reference; the listener may be null.
     */
    protected <T extends Task> T submit(T task, TaskListener listener) {
        getContext().getExecutor().execute(task, listener);
        return task;
    }

    protected AppContext getContext() {
        return context;
    }

}
