/*
 * Runs Runnable tasks through execute; thread and timing depend on the implementation.
 */
package reader;

public interface TaskRunner {
    void execute(Runnable task);
}
