package app.documents;

import app.service.AbstractTask;

/**
 * A document task; the task manager runs one at a time and queues at most two
 * (app.rules.Registry).
 */
public abstract class PrioritizedDocumentJob extends AbstractTask {
}
