/*
 * Names three kinds of task: local work, and light or heavy HTTP.
 */
package app.task.result;

public enum TaskKind {
    LOCAL,
    LIGHT_HTTP,
    HEAVY_HTTP
}
