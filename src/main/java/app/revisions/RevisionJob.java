package app.revisions;

import app.service.AbstractTask;

/**
 * A task on one revision of a version (attribute versionId); one per version is queued or running
 * at a time (app.rules.Registry).
 */
public abstract class RevisionJob extends AbstractTask {
}
