package app.task.result;

import com.cyvotra.mylbw.api.impl.TaskAbortException;
import com.cyvotra.mylbw.api.impl.TaskException;

import app.rules.MatchingRule;
import event.ListenerGroup;
import reader.ErrorHandler;

/**
 * Runs one Task on a pool thread, reports the outcome to its listeners, allows one recovery
 * attempt, and lets other threads block until it has finished.
 */
public class TaskRunner implements Runnable {
    private static final logging.Logger LOG = logging.LoggerFactory.getLogger(DefaultTaskManager.class);

    private final Task task;
    private final DefaultTaskManager manager;
    private final ListenerGroup listeners = new ListenerGroup();
    private TaskException failure;
    /**
     * At most one recovery per runner; decremented only when Task.recover returns a task.
     */
    private int retriesLeft = 1;
    /**
     * Guarded by this object's monitor; it is set only by markDone.
     */
    private boolean done = false;

    /**
     * Runs this task again once the recovery task has succeeded and passes the recovery
     * task's abort and error on to this task's listeners.
     */
    private class RetryListener implements TaskListener {

        @Override
        public void onFinished() {
        }

        @Override
        public void onRetry() {
            // Repeats the whole run of the original task, including its finally block: onFinally,
            // removal, onFinished and markDone.
            run();
        }

        @Override
        public void onAbort(TaskAbortException e) {
            listeners.onAbort(e);
        }

        @Override
        public void onError(TaskException e) {
            listeners.onError(e);
        }
    }

    /**
     * A null listener is ignored by addListener.
     */
    TaskRunner(Task task, TaskListener listener, DefaultTaskManager manager) {
        this.manager = manager;
        this.task = task;
        addListener(listener);
    }

    /**
     * Blocks the pool thread until each task that a matching rule yields has finished. A task the
     * manager does not track is skipped at once.
     */
    private void scheduleFollowUps() {
        for (MatchingRule containerConfig : manager.getPolicy().rulesFor(task)) {
            for (Task follow : containerConfig.filter(this)) {
                try {
                    manager.awaitTask(follow);
                    // An interrupt here is logged and the loop goes on with the next task.
                    // Catching the exception clears the thread's interrupt flag.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    LOG.warn("InterruptedException while TaskManager.waitUntilDone({})", e, follow);
                }
            }
        }
    }

    /**
     * Runs the task's body, then waits for the follow-up tasks the rules name.
     */
    private void execute() throws TaskException {
        task.onStart();
        scheduleFollowUps();
    }

    /**
     * Throwable is caught so the rest of run()'s finally block still runs; otherwise awaitDone
     * callers could wait forever.
     */
    private void runOnFinally() {
        try {
            task.onFinally();
        } catch (Throwable t) {
            LOG.error("error execute onFinally() for ", task, t);
        }
    }

    private void markDone() {
        // done is set under the same lock awaitDone checks, so a waiter cannot miss the
        // notification.
        synchronized (this) {
            done = true;
            notifyAll();
        }
    }

    private void recover(TaskException e) {
        if (retriesLeft > 0) {
            Task retry = task.recover(e);
            if (retry != null) {
                // Decremented before the recovery task runs, so if the rerun fails again it goes
                // straight to onError.
                retriesLeft--;
                failure = e;
                LOG.info("recover {} with {}", task, retry);
                // submit may return a task that is already running in place of retry; the
                // RetryListener is attached to whichever task it returns.
                retry = manager.submit(retry, new RetryListener());
                // This thread blocks until the recovery task is done. A successful recovery reruns
                // this runner through RetryListener.onRetry before this call returns.
                manager.awaitTask(retry);
                return;
            }
        }
        LOG.error("error:{} -> {}", e, task, e);
        listeners.onError(e);
    }

    /**
     * add a {@link TaskListener} to current task.
     *
     * @param listener {@link TaskListener}
     */
    void addListener(TaskListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * @return current {@link Task} that managed by this {@link TaskRunner}
     */
    public Task getTask() {
        return task;
    }

    /**
     * @return current {@link DefaultTaskManager}
     */
    public DefaultTaskManager getManager() {
        return manager;
    }

    /**
     * Wait until a task is complete. If task fails, there is no infinite waiting.
     *
     * @throws RuntimeException when the waiting thread is interrupted
     */
    void awaitDone() {
        // Returns at once if the runner has already finished. An interrupt is rethrown unchecked,
        // wrapped in a RuntimeException.
        synchronized (this) {
            if (!done) {
                try {
                    LOG.info("wait for: {} ", task);
                    wait();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    @Override
    public void run() {
        try {
            execute();
            task.onSuccess();
            // onRetry is the success signal; it fires only if execute and onSuccess did not throw.
            listeners.onRetry();
        } catch (TaskAbortException e) {
            // An abort is never recovered; it is only reported.
            listeners.onAbort(e);
        } catch (TaskException e) {
            recover(e);
        } catch (Throwable t) {
            // Anything other than a TaskException does not reach listeners' onError. It goes only
            // to the host's ErrorHandler, if one exists.
            LOG.warn("unhandled exception in task {}", t, task);
            ErrorHandler errorHandler = manager.getErrorHandler();
            if (errorHandler != null) {
                errorHandler.onError(task, t);
            }
        } finally {
            boolean finished;
            synchronized (this) {
                finished = done;
            }
            // A successful rerun through RetryListener has already completed these steps.
            if (!finished) {
                runOnFinally();
                // Removed before onFinished, so a task resubmitted from onFinished is not treated as
                // already running.
                manager.removeRunning(task);
                listeners.onFinished();
                // Last, so awaitDone returns only after removal and the onFinished notification.
                markDone();
            }
        }
    }


    @Override
    public String toString() {
        return "Task[" + task.getClass().getSimpleName() + "]";
    }
}
