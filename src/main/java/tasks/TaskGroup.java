/*
 * Runs a batch of tasks in two phases and reports only one failure. First the list from
 * createSubTasks runs in order on the calling thread; the first failure goes to handleError and
 * stops the group. Then initItems runs, and createNextTask is polled on the calling thread until
 * it returns null, with each task sent to a fixed pool of concurrency threads. Each task's outcome
 * comes back as a TaskException or null, never as a thrown exception. run wraps all of this so
 * onFinish is reached on every path, including early returns and thrown exceptions.
 */
package tasks;

import com.cyvotra.mylbw.api.impl.TaskException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.reader.AppContext;
import app.service.AbstractTask;
import app.task.Task;

/**
 * A task made of sub-tasks: first those of createSubTasks, one after another, then those that
 * createNextTask hands out until it returns null, up to the group's concurrency at a time. The
 * first failure of a sub-task goes to handleError; onFinish runs after every run.
 */
public abstract class TaskGroup extends AbstractTask {

    private final AppContext context;
    /**
     * Thread count of the second phase; it must be at least 1, since Executors.newFixedThreadPool
     * rejects zero or less with an IllegalArgumentException thrown outside the try below.
     */
    private int concurrency = 1;

    protected TaskGroup(AppContext context) {
        this.context = context;
    }

    protected AppContext getAppContext() {
        return context;
    }

    protected void setAttribute(String name, Object value) {
        putAttribute(name, value);
    }

    /**
     * Marks the group as one that runs alone, never beside another task of its conflict class.
     */
    protected void setExclusive() {
        putAttribute("exclusive", Boolean.TRUE);
    }

    protected void setConcurrency(int concurrency) {
        this.concurrency = concurrency;
    }

    protected List<Task> createSubTasks() {
        return new ArrayList<>();
    }

    protected Task createNextTask() {
        return null;
    }

    protected void initItems() {
    }

    protected void handleError(TaskException e) {
        throwTaskException(e);
    }

    public void onFinish() {
    }

    @Override
    protected void run() {
        try {
            runImpl();
        } finally {
            // Runs after an up-to-date return, after a failure passed to handleError and after any
            // exception, so cleanup placed here always happens.
            onFinish();
        }
    }

    /** Runs before the up-to-date check. */
    protected void prepare() {
    }

    /** When true the group runs no sub-task. */
    protected boolean isUpToDate() {
        return false;
    }

    protected void runImpl() {
        prepare();
        if (isUpToDate()) {
            return;
        }
        TaskException failure = null;
        // A failure here returns at once, so initItems and createNextTask are never reached.
        for (Task task : createSubTasks()) {
            failure = runTask(task);
            if (failure != null) {
                handleError(failure);
                return;
            }
        }
        initItems();
        // With concurrency 3 and five tasks handed out, at most three run at a time and the other
        // two wait in the pool's queue.
        ExecutorService pool = Executors.newFixedThreadPool(concurrency);
        try {
            List<Future<TaskException>> running = new ArrayList<>();
            for (Task task = createNextTask(); task != null; task = createNextTask()) {
                // Called before each submission, so a task already in the pool can still be
                // running when this stops the loop.
                checkAborted();
                final Task next = task;
                running.add(pool.submit(() -> runTask(next)));
            }
            // Waits for every task in submission order and keeps the first failure in that order,
            // not the earliest in time. If tasks 2 and 4 of five both fail, handleError gets task
            // 2's failure even when task 4 failed first.
            for (Future<TaskException> result : running) {
                TaskException e = result.get();
                if (failure == null) failure = e;
            }
        } catch (Exception e) {
            // Covers a throw from checkAborted or createNextTask and an interrupted or failed get;
            // it replaces any failure collected so far.
            failure = e instanceof TaskException ? (TaskException) e : new TaskException(this, "Error running task group", e);
        } finally {
            // Lets queued and running tasks finish without waiting for them, and frees the threads
            // once they are idle.
            pool.shutdown();
        }
        if (failure != null) handleError(failure);
    }

    private TaskException runTask(Task task) {
        try {
            // onComplete runs only after execute returns normally.
            task.execute();
            task.onComplete();
            return null;
        } catch (Exception e) {
            // Catches every checked and unchecked exception, so a pooled future always completes
            // with a value and get never sees the task's own exception.
            return e instanceof TaskException ? (TaskException) e : new TaskException(task, e.getMessage(), e);
        }
    }
}
