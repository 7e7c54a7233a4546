package app.download;

import app.service.AbstractTask;

/**
 * A task on one version (attribute versionId) that waits for the downloads of that version
 * (app.rules.Registry).
 */
public abstract class VersionDependentTask extends AbstractTask {
}
