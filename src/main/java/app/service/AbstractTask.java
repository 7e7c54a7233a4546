/*
 * Base for tasks with a fixed lifecycle: execute() calls onStart, may stop at the shouldSkip hook,
 * then runs configure and run, checking the aborted flag before each. abort() only sets that flag,
 * so a task stops at the next checkAborted call rather than at once. Failures leave execute in one
 * of three ways: as a TaskAbortException after onAbort, as a TaskException passed through
 * throwTaskException, or wrapped in a new TaskException. sneakyThrow lets checked exceptions
 * escape without a throws clause. The constructor seeds an attribute map with the class and type,
 * which subclasses can extend through putAttribute.
 */
package app.service;

import com.cyvotra.mylbw.api.impl.TaskAbortException;
import com.cyvotra.mylbw.api.impl.TaskException;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;
import logging.LoggerFactory;
import app.task.Task;
import app.task.TaskType;

public abstract class AbstractTask implements Task {

    protected final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Trace started once in the constructor; execute records its lifecycle steps (start, skipping,
     * configure, run, aborted) on it.
     */
    protected final Logger.Trace progressLog;
    /**
     * Attributes read through getAttribute; holds "class" and "type" from construction, and
     * putAttribute can overwrite them.
     */
    private final Map<String, Object> attributes = new HashMap();
    private final TaskType type;
    /**
     * Set by abort() and never cleared; it only has an effect where checkAborted runs.
     */
    private boolean aborted;
    private boolean skipped;

    /**
     * Defaults to a LOCAL task.
     */
    public AbstractTask() {
        this(TaskType.LOCAL);
    }

    public AbstractTask(TaskType type) {
        this.type = type;
        // The trace is opened with a null label, and every execute call on this task adds its
        // steps to this same trace.
        this.progressLog = this.log.startTrace(null);
        this.attributes.put("class", getClass());
        this.attributes.put("type", type);
    }

    @Override
    public Object getAttribute(String name) {
        return this.attributes.get(name);
    }

    @Override
    public void abort() {
        this.log.info("abort():" + getTaskName());
        this.aborted = true;
    }

    @Override
    public void execute() {
        try {
            this.log.verbose(getTaskName());
            this.progressLog.step("start");
            // Exceptions from onStart or shouldSkip are not wrapped: they go to the outermost
            // catch and are rethrown with their type unchanged.
            onStart();
            // A skipped task returns normally without configure or run, and isSkipped reports true
            // afterwards.
            if (shouldSkip()) {
                this.skipped = true;
                this.progressLog.step("skipping");
                onSkipped();
                return;
            }
            try {
                try {
                    // First abort point: an abort requested before execution gets here prevents
                    // configure.
                    checkAborted();
                    this.log.info("configure");
                    configure();
                    this.progressLog.step("configure");
                } catch (Exception e) {
                    // Abort exceptions pass through unwrapped, so the outer catch can send them to
                    // onAbort.
                    if (e instanceof TaskAbortException) {
                        throw e;
                    }
                    this.log.debug("exception while configure '{}'", e, e.getMessage());
                    // Configure errors are wrapped here, so the outer catch sees a TaskException
                    // and forwards it to throwTaskException without wrapping it again.
                    throw new TaskException(this, "Error configuring task '" + getTaskType() + "'", e);
                }
                // Second abort point, between configure and run; an abort during run is only
                // noticed if run itself calls checkAborted.
                checkAborted();
                this.log.info("run");
                run();
                this.progressLog.step("run");
            } catch (Exception e2) {
                if (e2 instanceof TaskAbortException) {
                    this.progressLog.step("aborted");
                    this.log.debug("got abort exception", e2);
                    // onAbort runs only for TaskAbortException, whether checkAborted threw it or
                    // configure or run did.
                    onAbort();
                    throw e2;
                }
                if (e2 instanceof TaskException) {
                    throwTaskException((TaskException) e2);
                    // If an override of throwTaskException does not throw, execute ends normally
                    // here.
                    return;
                }
                this.log.warn("Exception while ranning task {}", e2, getTaskType());
                throwTaskException(new TaskException(this, "Error running task '" + getTaskType() + "'", e2));
            }
        } catch (Throwable th) {
            // Every throwable, checked ones included, leaves execute with its type unchanged.
            throw sneakyThrow(th);
        }
    }

    protected abstract void run();

    protected void putAttribute(String name, Object value) {
        this.attributes.put(name, value);
    }

    protected boolean shouldSkip() {
        return false;
    }

    public void onStart() {
    }

    protected void onSkipped() {
    }

    protected void onAbort() {
    }

    /**
     * Calls the overridable isAborted(), so subclasses can add their own abort conditions.
     */
    protected void checkAborted() {
        try {
            if (isAborted()) {
                this.log.info("aborting");
                throw new TaskAbortException(this);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Protected and non-final, so subclasses can change how failures surface; both TaskException
     * paths in execute go through it.
     */
    protected void throwTaskException(TaskException e) {
        try {
            throw e;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public TaskType getType() {
        return this.type;
    }

    public String getTaskType() {
        // The simple class name, used in the wrapping error messages and in toString.
        return getClass().getSimpleName();
    }

    public String getTaskName() {
        return "";
    }

    /**
     * Called from run, the exception reaches throwTaskException unchanged; called from configure,
     * it is first wrapped in an "Error configuring task" TaskException.
     */
    protected void fail(String message) throws TaskException {
        throw new TaskException(this, message);
    }

    @Override
    public String toString() {
        return "Task[" + getTaskType() + ":" + getTaskName() + "]";
    }

    public boolean isAborted() {
        return this.aborted;
    }

    protected boolean isSkipped() {
        return this.skipped;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public Task getFallbackTask(TaskException error) {
        return null;
    }

    protected void configure() {
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...) so the
        // compiler treats the branch as ending.
        throw (T) thrown;
    }
}
