package app.documents;

import app.service.AbstractTask;

/**
 * A task on one version of a document (attribute versionId); one per version is queued or running
 * at a time (app.rules.Registry).
 */
public abstract class DocumentVersionJob extends AbstractTask {
}
