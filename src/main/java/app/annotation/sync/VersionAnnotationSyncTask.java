/*
 * For one version, transfers annotations from the nearest earlier downloaded version of the same
 * document, then logs the session out. The group runs only with a session id and a login, and only
 * when the version is downloaded and such an earlier version exists. needsBaseVersion finds that
 * version during shouldSkip and stores it in previousVersionId, which createSubTasks then reads,
 * so shouldSkip must run first. It shares its conflict-class value with AnnotationSyncTask.
 */
package app.annotation.sync;

import com.cyvotra.mylbw.model.Version;

import java.util.ArrayList;
import java.util.List;

import app.service.AbstractTask;
import reader.ReaderSession;
import app.task.Task;
import app.source.VersionSource;
import tasks.TaskGroup;

import app.reader.AppContext;

public class VersionAnnotationSyncTask extends TaskGroup
{
    private final long versionId;
    private long previousVersionId;

    public VersionAnnotationSyncTask(AppContext _baseState, long _versionId)
    {
        super(_baseState);
        setAttribute("conflict-class", "sync-trnasfer-annotations");
        versionId = _versionId;
        setAttribute("versionId", _versionId);
    }

    /**
     * Returns true, which means skip, when the version is unknown, not downloaded, or has no
     * earlier downloaded version in its document.
     */
    private boolean needsBaseVersion()
    {
        boolean _result = true;
        final VersionSource _versionStore = getAppContext().getVersionSource();

        final Version _version = _versionStore.findById(versionId);

        if (_version != null && _version.isDownloaded()) {
            final List<Version> _versions = _versionStore.findByDocument(_version.getDocumentId());

            // Starts at -1 so that any non-negative earlier id replaces it. For example, with
            // versionId 7 and downloaded versions 2, 5 and 9, 9 fails the < 7 test, 2 and then 5
            // pass, and the result is 5.
            previousVersionId = -1;

            for (final Version _otherVersion : _versions) {
                final Long _otherVersionId = _otherVersion.getVersionId();
                // The version itself fails the < versionId test, so it is never chosen as its own
                // base.
                if (_otherVersion.isDownloaded() && _otherVersionId < versionId && _otherVersionId > previousVersionId) {
                    previousVersionId = _otherVersionId;
                }
            }

            // If no candidate was found, -1 remains and the task is skipped.
            _result = previousVersionId < 0;
        }

        return _result;
    }

    @Override
    protected boolean shouldSkip()
    {
        boolean _result = true;
        final ReaderSession _session = getAppContext().getDataSource();

        // Without a session id or a login, the group is skipped before the version store is
        // consulted.
        if (_session.getSessionId() != null && _session.isLoggedIn()) {
            _result = needsBaseVersion();
        }

        return _result;
    }

    @Override
    protected List<Task> createSubTasks()
    {
        final List<Task> _subTasks = new ArrayList<>();

        // Uses the previousVersionId that needsBaseVersion stored during shouldSkip.
        _subTasks.add(new TransferAnnotationsTask(getAppContext(), previousVersionId, versionId));

        // Listed after the transfer, so logout follows it in list order.
        _subTasks.add(new AbstractTask()
        {
            @Override
            protected void run()
            {
                VersionAnnotationSyncTask.this.getAppContext().getDataSource().logout();
            }
        });

        return _subTasks;
    }
}
