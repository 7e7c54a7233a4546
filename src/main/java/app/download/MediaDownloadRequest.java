package app.download;

import app.service.AbstractTask;

/**
 * The download of one media file (attribute mediaId); one per file is queued or running at a time
 * (app.rules.Registry).
 */
public abstract class MediaDownloadRequest extends AbstractTask {
}
