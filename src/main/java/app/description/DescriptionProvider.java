/*
 * One getter, typed by T, returns what a task produced.
 */
package app.description;

/**
 * A task that fetches a description, read through getResult once it has run.
 */
public interface DescriptionProvider<T> {
    T getResult();
}
