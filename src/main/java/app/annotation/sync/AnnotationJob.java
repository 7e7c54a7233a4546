package app.annotation.sync;

import app.service.AbstractTask;

/**
 * An annotation task; at most one of this class is queued or running at a time
 * (app.rules.Registry).
 */
public abstract class AnnotationJob extends AbstractTask {
}
