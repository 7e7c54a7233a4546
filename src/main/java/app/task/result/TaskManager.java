package app.task.result;

import java.util.List;

/**
 * Submits {@link Task}s and gives access to the tasks that are currently queued or running.
 */
public interface TaskManager {
    /**
     * Submit a task; the submitted {@link Task} is wrapped in a {@link TaskRunner} that is
     * directed to a suitable {@link TaskLane}.
     * <p/>
     * see {@link TaskListener}
     *
     * @param task the {@link Task} will be submitted
     * @param listener the {@link TaskListener}
     * @return the submitted {@link Task}, or an already running task that takes its place
     */
    <T extends Task> T submit(T task, TaskListener listener);

    /**
     * Blocks until the given task has finished; DefaultTaskManager returns at once when the task
     * is not queued or running.
     */
    void awaitTask(Task task);

    <T extends Task> List<T> getTasks(Class<T> taskClass);

    <T extends Task> T submitSilently(T task);
}
