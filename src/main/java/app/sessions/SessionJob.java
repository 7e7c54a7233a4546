package app.sessions;

import app.service.AbstractTask;

/**
 * A task on the reader's session; at most one of this class is queued or running at a time
 * (app.rules.Registry).
 */
public abstract class SessionJob extends AbstractTask {
}
