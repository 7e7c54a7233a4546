package app.task.result;

import com.cyvotra.mylbw.api.impl.TaskAbortException;
import com.cyvotra.mylbw.api.impl.TaskException;

/**
 * callback interface. It will be called by {@link TaskRunner} to inform a task state.
 */
public interface TaskListener {
    /**
     * callback that called by {@link TaskRunner} if calling task finished execution.
     */
    void onFinished();

    /**
     * callback that called by {@link TaskRunner} if calling task completed successfully.
     */
    void onRetry();

    /**
     * callback that called by {@link TaskRunner} if calling task aborted execution by an
     * {@link TaskAbortException} exception.
     *
     * @param e the abort exception
     */
    void onAbort(TaskAbortException e);

    /**
     * callback that called by {@link TaskRunner} if calling task failed and could not be recovered.
     *
     * @param e the failure
     */
    void onError(TaskException e);

}
