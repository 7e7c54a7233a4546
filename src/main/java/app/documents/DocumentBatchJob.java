package app.documents;

import app.service.AbstractTask;

/**
 * A task over a batch of documents; at most one of this class is queued or running at a time
 * (app.rules.Registry).
 */
public abstract class DocumentBatchJob extends AbstractTask {
}
