/*
 * Wraps each submitted task in a TaskRunner, then does one of two things. It either joins the task
 * to a registered task that is equal to it or that a Registry finder picks, or places it on the
 * TaskLane for its Binding. Lanes start runners through dispatchToLane on the host's thread pool,
 * and each runner calls removeRunning as it finishes. The runningTasks lock guards both maps.
 */
package app.task.result;

import com.cyvotra.mylbw.api.impl.TaskAbortException;
import com.cyvotra.mylbw.api.impl.TaskException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.reader.AppContext;
import app.rules.Binding;
import app.rules.FirstMatchFinder;
import app.rules.Registry;
import reader.ErrorHandler;

/**
 * DefaultTaskManager is the {@link TaskManager} implementation that keeps track of submitted
 * tasks and puts them into {@link TaskLane}s.
 */
public class DefaultTaskManager implements TaskManager {
    private static final logging.Logger LOG = logging.LoggerFactory.getLogger(DefaultTaskManager.class);

    private final AppContext host;
    /**
     * Keyed by Task equals/hashCode, so a task equal to a registered one is merged instead of
     * queued; entries stay until the runner calls removeRunning.
     */
    private final Map<Task, TaskRunner> runningTasks = new HashMap<>();
    private final Map<Binding, TaskLane> lanes = new HashMap<>();
    private final Registry policy;

    /**
     * Used when a caller passes no listener: it forwards failures to the host's ErrorHandler, if
     * one is set, and ignores finish, retry and abort.
     */
    private final TaskListener defaultListener = new TaskListener() {

        @Override
        public void onFinished() {
        }

        @Override
        public void onRetry() {
        }

        @Override
        public void onAbort(TaskAbortException e) {
        }

        @Override
        public void onError(TaskException e) {
            ErrorHandler handler = getErrorHandler();
            if (handler != null) {
                handler.onError(e.getStatus(), e);
            }
        }

    };

    public DefaultTaskManager(AppContext aHost) {
        host = aHost;
        policy = new Registry();
    }

    private TaskRunner find(Task task) {
        synchronized (runningTasks) {
            return runningTasks.get(task);
        }
    }

    @Override
    public <T extends Task> T submit(T task, TaskListener listener) {
        if (listener == null) {
            listener = defaultListener;
        }
        TaskRunner runner = new TaskRunner(task, listener, this);

        synchronized (runningTasks) {
            FirstMatchFinder finder = policy.finderFor(task);
            // A rule-specific finder may name a registered task to stand in for this one; without
            // a finder, or when it finds nothing, plain equality decides.
            Task running = finder == null ? null : finder.find(runner);
            if (running == null && runningTasks.keySet().contains(task)) {
                running = task;
            }

            if (running == null) {
                Binding config = policy.lookupBinding(runner);
                TaskLane lane = laneFor(config);
                int size = lane.size();
                // Size counts running and waiting runners alike, since a lane keeps each in its
                // queue until it finishes. At the binding's priority the new task is not
                // registered, gets no onQueued and its listener is not attached. For example,
                // priority 2 with two runners present returns the later-enqueued one.
                if (size == config.getPriority()) {
                    LOG.info("dropping {}, there is already {}", task, size);
                    return lane.<T>currentTask();
                }
                LOG.info("task {} goes to lane {}", task, lane);
                // Registration and onQueued both happen before enqueue, which may hand the runner
                // to the thread pool at once.
                runningTasks.put(task, runner);
                task.onQueued();
                lane.enqueue(runner);
            } else {
                LOG.info("{} is already running", running);
                if (listener != null) {
                    // The caller's listener joins the existing runner, so it receives that task's
                    // callbacks instead of a new run.
                    find(running).addListener(listener);
                }
                return (T) running;
            }
        }
        return task;
    }

    private TaskLane laneFor(Binding config) {
        TaskLane lane = lanes.get(config);
        if (lane == null) {
            // TaskLane uses the binding's index as its capacity, so the index sets how many
            // runners of this lane run at once.
            lane = new TaskLane(config.getValue(), config.getIndex(), this);
            lanes.put(config, lane);
        }
        return lane;
    }

    @Override
    public void awaitTask(Task task) {
        TaskRunner runner = find(task);
        if (runner != null) {
            runner.awaitDone();
        }
    }

    /**
     * report all tasks which are currently queued or running.
     *
     * @param clazz the class of task which want to be tracked / investigated
     * @return  {@code List<T>} list of tasks which match with {@code clazz}.
     */
    @Override
    public <T extends Task> List<T> getTasks(Class<T> clazz) {
        // Filled under the lock into a new list that later changes don't touch; isAssignableFrom
        // also matches subclasses of clazz.
        List<T> tasks = new ArrayList<T>();
        synchronized (runningTasks) {
            for (Task t : runningTasks.keySet()) {
                if (clazz.isAssignableFrom(t.getClass())) {
                    tasks.add((T) t);
                }
            }
        }
        return tasks;
    }

    /**
     * submit a given {@link Task} with the default {@link TaskListener}
     */
    @Override
    public <T extends Task> T submitSilently(T task) {
        return submit(task, null);
    }

    Registry getPolicy() {
        return policy;
    }

    ErrorHandler getErrorHandler() {
        return host.getErrorHandler();
    }

    void removeRunning(Task task) {
        synchronized (runningTasks) {
            runningTasks.remove(task);
        }
    }

    void dispatchToLane(TaskRunner task) {
        host.getThreadPool().execute(task);
    }

}
