/*
 * Runs as a LocalTask through runImpl(), taking every source and repository from the AppContext it
 * was given.
 */
package app.download;

import com.cyvotra.mylbw.model.Version;

import app.reader.AppContext;
import app.source.VersionSource;
import app.task.TaskType;
import tasks.LocalTask;

/**
 * Removes the downloaded data of every version whose cleanup was requested: its page positions
 * and media mappings, then the pages and media no version holds any more; the version is then
 * no longer downloaded.
 */
public class VersionCleanupTask extends LocalTask {
    public VersionCleanupTask(AppContext context) {
        super(context, TaskType.LOCAL);
    }

    @Override
    protected void runImpl() {
        VersionSource versions = getContext().getVersionSource();
        // The per-version data is deleted before the state is set, so a run that stops part way
        // leaves the version in CLEANUP_REQUESTED and the next run finds it again.
        for (Long versionId : versions.findIdsByState(Version.VersionState.CLEANUP_REQUESTED)) {
            getContext().getPagePositionRepository().deleteVersion(versionId);
            getContext().getEmbeddedMediaRepository().deleteByVersion(versionId);
            versions.setState(versionId, Version.VersionState.NOT_DOWNLOADED);
        }
        // The orphan sweeps run once after the loop, even when no version was requested, and they
        // keep pages and media still held by other versions.
        getContext().getPageRepository().deleteOrphanPages();
        getContext().getEmbeddedMediaRepository().deleteOrphaned();
    }
}
