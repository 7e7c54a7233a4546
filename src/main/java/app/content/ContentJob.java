package app.content;

import app.service.AbstractTask;

/**
 * A task on the downloaded contents; at most one of this class is queued or running at a time
 * (app.rules.Registry).
 */
public abstract class ContentJob extends AbstractTask {
}
