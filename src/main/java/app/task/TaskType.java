/*
 * Classifies each task by the resources it needs in order to run.
 */
package app.task;

/**
 * What a task needs to run: only local work, a light or a heavy HTTP call.
 */
public enum TaskType {
    LOCAL,
    LIGHT_HTTP,
    HEAVY_HTTP
}
