/*
 * Removes a version's local data and stored media and marks it as not downloaded. runCleanup sets
 * the shared document state to CLEANUP_DATA and looks the version up; if it exists, it deletes
 * page positions and page media, then reading data, resets download progress, removes the
 * version's media and drops it from the download registry. In every case it then stores
 * NOT_DOWNLOADED and notifies the version observer. bookId is set only inside runCleanup, so the
 * private delete helpers must run after it has been filled.
 */
package app.download;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.cyvotra.mylbw.model.Version;

import app.data.DownloadStateRepository;
import repository.PagePositionRepository;
import repository.PageRepository;
import app.data.ReadingDataRepository;
import app.source.VersionSource;
import app.reader.AppContext;
import app.reader.MediaStorage;
import app.runner.TaskRunner;
import sync.DocumentStateHolder;
import state.WorkStatus;
import app.tasks.BaseVersionTask;
import app.task.result.TaskKind;

public class VersionCleanupTask2 extends BaseVersionTask{

    private final long versionId;
    private long bookId;
    private final PageRepository pageRepository;
    private final VersionSource versionRepository;
    private final PagePositionRepository pagePositionRepository;
    private final ReadingDataRepository readingDataRepository;
    private final MediaStorage apiClient;
    private final DocumentStateHolder stateStore;

    public VersionCleanupTask2(AppContext context, long versionId) {
        super(context, TaskKind.LOCAL);
        AppLogger.i("cleanup version id={}", versionId);
        this.versionId = versionId;
        this.pageRepository = getContext().getPageRepository();
        this.versionRepository = getContext().getVersionRepository();
        this.pagePositionRepository = getContext().getPagePositionRepository();
        this.readingDataRepository = getContext().getReadingDataRepository();
        this.apiClient = getContext().getMediaStorage();

        putParam("versionId", versionId);
        // Per-version state holder taken from the context; runCleanup and onStop are the two
        // places that write its status.
        stateStore = context.getDocumentStates().forVersion(versionId);
    }

    /**
     * Each media removal is keyed by document id plus item id and handed to TaskRunner.execute.
     */
    private void deleteReadingItem(Long readingId) {
        TaskRunner.execute(apiClient.removeReading(bookId, readingId));
    }

    private void deletePageItem(Long pageId) {
        TaskRunner.execute(apiClient.removePage(bookId, pageId));
    }

    private void deleteVersionItems() {
        TaskRunner.execute(apiClient.removeVersion(bookId, versionId));
    }

    /**
     * Clears the page and reading caches, sets pages downloaded to 0, deletes the version's
     * download state rows, saves the version, and finally resets it in media storage. The found
     * version is used without a null check, so this relies on runCleanup having already found it.
     */
    private void resetVersionDownload() {
        pageRepository.clearCache();
        readingDataRepository.clearCache();
        DownloadStateRepository downloadStateRepository = getContext().getDownloadStateRepository();
        Version version = versionRepository.findById(versionId);
        version.setPagesDownloaded(0);
        downloadStateRepository.deleteByVersion(versionId);
        versionRepository.update(version);
        TaskRunner.execute(apiClient.resetVersion(bookId, versionId));
    }

    /**
     * Reading ids for the document are listed before and after the version's local rows are
     * deleted. Each id that is gone afterwards is removed from media storage.
     */
    private void deleteReadingDataForVersion() {
        List<Long> documentIds = new ArrayList<>();
        for(Long id : readingDataRepository.findIdsByDocument(bookId)) {
            documentIds.add(id);
        }
        readingDataRepository.deleteByVersion(versionId);

        // Kept as a set so each membership check in the loop below is a hash lookup. Example: ids
        // 1, 2, 3 before and only 3 after means 1 and 2 are removed from media storage.
        Set<Long> remainingIds = new HashSet<>();
        for(Long id : readingDataRepository.findIdsByDocument(bookId)) {
            remainingIds.add(id);
        }
        for(Long id : documentIds) {
            if(!remainingIds.contains(id)) {
                deleteReadingItem(id);
            }
        }
    }

    /**
     * Page positions are deleted by version, while media removal loops over every page id listed
     * for the whole document.
     */
    private void deletePagesForVersion() {
        pagePositionRepository.deleteByVersion(versionId);

        for(Long id : pageRepository.findIdsByDocument(bookId)) {
            deletePageItem(id);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs after the base stop handling, so the status returns to NOT_RUNNING however the task
        // ended.
        stateStore.setStatus(WorkStatus.NOT_RUNNING);
    }

    @Override
    protected void runCleanup() {
        stateStore.setStatus(WorkStatus.CLEANUP_DATA);

        Version version = versionRepository.findById(versionId);
        // A missing version skips all deletions but still reaches the state update and observer
        // call below.
        if(version != null) {
            bookId = version.getDocumentId();

            deletePagesForVersion();
            deleteReadingDataForVersion();
            resetVersionDownload();
            deleteVersionItems();
            // Registry removal uses the id read from the version object rather than the
            // constructor argument.
            getContext().getDownloadRegistry().remove(version.getVersionId());
        }
        versionRepository.updateState(versionId, Version.VersionState.NOT_DOWNLOADED);
        getContext().getVersionObserver().onVersionChanged(versionId);
    }
}
