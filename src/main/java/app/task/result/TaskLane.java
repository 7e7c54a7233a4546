package app.task.result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.cyvotra.mylbw.api.impl.TaskAbortException;
import com.cyvotra.mylbw.api.impl.TaskException;

/**
 * TaskLane is a container for {@link TaskRunner}s. It runs at most {@code capacity} of them at
 * a time; when one of them finishes, the next waiting {@link TaskRunner} is dispatched.
 */
public class TaskLane {
    /**
     * WAIT while queued, RUN once handed to the thread pool; a runner never goes back to WAIT.
     */
    private enum LaneState {
        RUN, WAIT
    }

    /**
     * Removing the finished runner frees a slot and dispatches the next waiting one; the other
     * callbacks are ignored.
     */
    private class LaneTaskListener implements TaskListener {
        private final TaskRunner task;

        LaneTaskListener(TaskRunner t) {
            task = t;
        }

        @Override
        public void onFinished() {
            removeTask(task);
        }

        @Override
        public void onRetry() {
        }

        @Override
        public void onAbort(TaskAbortException e) {
        }

        @Override
        public void onError(TaskException e) {
        }
    }

    /**
     * Both collections are guarded by the states monitor; queue order is dispatch order.
     */
    private final List<TaskRunner> queue = new ArrayList<>();
    private final Map<TaskRunner, LaneState> states = new HashMap<>();
    private final String name;
    private final int capacity;
    private final DefaultTaskManager manager;

    /**
     * For example, value "x" with index 2 gives name "x:2" and capacity 2. With capacity 0, no
     * runner is ever dispatched.
     */
    TaskLane(Object value, int index, DefaultTaskManager aManager) {
        name = value + ":" + index;
        capacity = index;
        manager = aManager;
    }

    /**
     * Caller must hold the states lock. Starts at most one runner per call, the oldest waiting
     * one. For example, with capacity 2 and queue [RUN, WAIT a, WAIT b], only a starts.
     */
    private void dispatch() {
        int runners = 0;
        TaskRunner previous = null;
        for (TaskRunner task : queue) {
            if (states.get(task) == LaneState.RUN) {
                runners++;
            } else {
                if (previous == null) {
                    previous = task;
                }
            }
        }

        if (runners < capacity && previous != null) {
            states.put(previous, LaneState.RUN);
            manager.dispatchToLane(previous);
        }
    }

    /**
     * Enqueue {@link TaskRunner} to current {@link TaskLane}
     *
     * @param task the {@link TaskRunner} that should be put into {@link TaskLane}
     */
    void enqueue(TaskRunner task) {
        synchronized (states) {
            queue.add(task);
            states.put(task, LaneState.WAIT);
            // The listener is registered before dispatch, so even a runner that finishes at once
            // still frees its slot.
            task.addListener(new LaneTaskListener(task));
            dispatch();
        }
    }

    /**
     * @param <T> the type of the Task class to return
     * @return the most recently enqueued Task if list is not empty, in case of list is empty,
     *         null will be returned.
     */
    public <T extends Task> T currentTask() {
        synchronized (states) {
            // The newest runner may still be waiting. The cast is unchecked, so a wrong T fails at
            // the caller.
            return queue.isEmpty() ? null : (T) queue.get(queue.size() - 1).getTask();
        }
    }

    /**
     * @return number of TaskRunners which added to current TaskLane.
     */
    public int size() {
        return queue.size();
    }

    /**
     * Returns the runner's state before removal, or null if it was not in this lane.
     */
    LaneState removeTask(TaskRunner task) {
        synchronized (states) {
            queue.remove(task);
            LaneState state = states.remove(task);
            dispatch();
            return state;
        }
    }

    @Override
    public String toString() {
        return "TaskLane[" + name + "]";
    }
}
