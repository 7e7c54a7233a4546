package app.download;

import app.service.AbstractTask;

/**
 * The download of one page (attribute pageId); one per page is queued or running at a time
 * (app.rules.Registry).
 */
public abstract class PageDownloadRequest extends AbstractTask {
}
