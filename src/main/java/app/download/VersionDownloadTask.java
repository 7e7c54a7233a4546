package app.download;

import app.service.AbstractTask;

/**
 * The download of one version (attribute versionId); one per version is queued or running at a
 * time, and the task manager runs one download at a time (app.rules.Registry).
 */
public abstract class VersionDownloadTask extends AbstractTask {
}
