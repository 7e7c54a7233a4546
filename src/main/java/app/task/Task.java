/*
 * The engine's task contract, bridged onto the task manager's Task. The default methods forward
 * recover to getFallbackTask and onSuccess to onComplete, and leave onQueued, onFinally and
 * markMatched empty, so implementations supply only the engine-side methods.
 */
package app.task;

import com.cyvotra.mylbw.api.impl.TaskException;

/**
 * A unit of the legacy engine's work, run once by execute. It is also a task the task manager
 * (app.task.result) takes: the policy reads its attributes, and its fallback task is the one the
 * manager runs before retrying it.
 */
public interface Task extends app.task.result.Task {

    Object getAttribute(String name);

    void abort();

    /**
     * Runs the task; a failure leaves as a TaskException.
     */
    void execute();

    void onComplete();

    void onCancel();

    /**
     * The task to run in place of this one after the error, or null.
     */
    Task getFallbackTask(TaskException error);

    /**
     * A null fallback passes through as a null recovery task.
     */
    @Override
    default app.task.result.Task recover(TaskException e) {
        return getFallbackTask(e);
    }

    @Override
    default void onSuccess() {
        onComplete();
    }

    @Override
    default void onQueued() {
    }

    @Override
    default void onFinally() {
    }

    @Override
    default void markMatched() {
    }
}
