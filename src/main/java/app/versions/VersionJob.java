package app.versions;

import app.service.AbstractTask;

/**
 * A task on one version (attribute versionId); one per version is queued or running at a time
 * (app.rules.Registry).
 */
public abstract class VersionJob extends AbstractTask {
}
