/*
 * run is the template: buildRequest, then performRequest, then onFinish in a finally block.
 * Subclasses fill in the two abstract steps and may override onFinish and handleException;
 * getFallbackTask routes the executor's fallback request to handleException.
 */
package remote;

import com.cyvotra.mylbw.api.impl.TaskException;

import app.reader.AppContext;
import app.reader.ServerConfig;
import app.service.AbstractTask;
import app.task.Task;
import app.task.TaskType;
import reader.LicenceFeature;

/**
 * A task that talks to the content server: it builds its request, then performs it; a failure
 * may be answered by a fallback task (handleException).
 */
public abstract class BaseTask extends AbstractTask {
    private final AppContext context;

    protected BaseTask(AppContext context, TaskType type) {
        super(type);
        this.context = context;
    }

    protected AppContext getContext() {
        return context;
    }

    protected TaskType getRequestType() {
        return getType();
    }

    protected boolean hasFeature(LicenceFeature feature) {
        return context.getLocalLoader().canRead(feature);
    }

    /**
     * A new ServerConfig over the context's configuration is built on every call.
     */
    protected ServerConfig getServiceHelper() {
        return new ServerConfig(context.getConfig());
    }

    protected abstract void buildRequest();

    protected abstract void performRequest();

    public void onFinish() {
    }

    /**
     * Null by default, meaning there is no fallback and the failure stands.
     */
    public Task handleException(TaskException e) {
        return null;
    }

    @Override
    public Task getFallbackTask(TaskException error) {
        return handleException(error);
    }

    @Override
    protected void run() {
        try {
            buildRequest();
            performRequest();
        } finally {
            // Runs even when a step throws; the exception still propagates to the caller after it.
            onFinish();
        }
    }
}
