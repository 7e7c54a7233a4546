/*
 * Runs one HTTP request task for a logged-in reader and turns its JSON answer into a typed result.
 * The base task's run drives the request and hands the answer stream to handleResponse.
 * handleResponse decodes the stream into responseType and keeps it for getResponse. Failures take
 * two paths in run: unchecked exceptions pass through untouched, and checked ones become a
 * TaskException that goes to handleError, which throws it by default.
 */
package tasks;

import com.cyvotra.mylbw.api.impl.TaskException;

import java.io.IOException;
import java.io.InputStream;

import app.reader.AppContext;
import app.reader.JsonConverter;
import app.reader.LoginAwareTask;
import app.reader.ServerConfig;
import app.task.TaskType;

/**
 * A request to one of the content server's services whose JSON answer is read into the task's
 * response type.
 */
public abstract class ServiceTask<T> extends LoginAwareTask {
    /**
     * Set by the subclass before the task runs; while it is null the answer is not read and
     * getResponse stays null.
     */
    protected Class<T> responseType;
    private ServerConfig.ApiLevel apiLevel;
    private T response;

    protected ServiceTask(AppContext context) {
        super(context, TaskType.LIGHT_HTTP);
    }

    protected void setApiLevel(ServerConfig.ApiLevel apiLevel) {
        this.apiLevel = apiLevel;
    }

    public T getResponse() {
        return response;
    }

    /** Whether a failure of this task is reported on; every failure is by default. */
    protected boolean shouldReport(TaskException e) {
        return true;
    }

    protected void handleError(TaskException e) {
        throwTaskException(e);
    }

    @Override
    protected void handleResponse(InputStream in) throws IOException {
        // Without a response type the body is left unread, so a task whose answer has no content
        // can skip decoding.
        if (responseType != null) {
            response = JsonConverter.fromReader(in, responseType);
        }
    }

    @Override
    protected void run() {
        try {
            super.run();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // A TaskException is passed on unchanged and keeps its own source; any other checked
            // exception is wrapped with this task as its source and the same message.
            handleError(e instanceof TaskException ? (TaskException) e : new TaskException(this, e.getMessage(), e));
        }
    }
}
