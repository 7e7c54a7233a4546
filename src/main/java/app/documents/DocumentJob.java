package app.documents;

import app.service.AbstractTask;

/**
 * A task on one document (attribute documentId); one per document is queued or running at a time
 * (app.rules.Registry).
 */
public abstract class DocumentJob extends AbstractTask {
}
