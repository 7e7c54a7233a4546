/*
 * execute only queues the task; run performs it on the pool thread and reports to the listener. On
 * failure, run asks the task once for a fallback, runs that fallback without a listener, signals
 * onRetry, and runs the original task again with recovery off, so each submission triggers at most
 * one fallback.
 */
package task;

import com.cyvotra.mylbw.api.impl.TaskAbortException;
import com.cyvotra.mylbw.api.impl.TaskException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.reader.AppContext;
import app.task.Task;
import app.task.result.TaskListener;
import logging.Logger;
import logging.LoggerFactory;

/**
 * Runs the context's tasks one after another on a background thread. A failed task hands over to
 * its fallback task, if it names one; after the fallback the task runs once more.
 */
public class DefaultTaskExecutor implements TaskExecutor {
    private final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * There is one worker thread, so tasks run one at a time in submission order, with fallbacks
     * and retries running inline.
     */
    private final ExecutorService pool = Executors.newSingleThreadExecutor();
    private final AppContext context;

    public DefaultTaskExecutor(AppContext context) {
        this.context = context;
    }

    @Override
    public void execute(Task task, TaskListener listener) {
        pool.execute(() -> run(task, listener, true));
    }

    private void run(Task task, TaskListener listener, boolean mayRecover) {
        try {
            task.execute();
            task.onComplete();
        } catch (Exception e) {
            // An abort skips the fallback path entirely: the task is cancelled and only onAbort is
            // reported.
            if (e instanceof TaskAbortException) {
                task.onCancel();
                if (listener != null) listener.onAbort((TaskAbortException) e);
                return;
            }
            TaskException error = e instanceof TaskException ? (TaskException) e : new TaskException(task, e.getMessage(), e);
            Task fallback = mayRecover ? task.getFallbackTask(error) : null;
            if (fallback != null) {
                run(fallback, null, false);
                if (listener != null) listener.onRetry();
                run(task, listener, false);
                return;
            }
            // The error is a Throwable, so format skips it and logs it as the cause; the task
            // fills the placeholder.
            log.warn("task {} failed", error, task);
            if (listener != null) listener.onError(error);
            return;
        }
        if (listener != null) listener.onFinished();
    }
}
