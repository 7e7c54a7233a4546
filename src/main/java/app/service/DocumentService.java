/*
 * Content repository that answers document, version, page and notification queries from
 * repositories taken from the application context, and reads page content from encrypted tar
 * archives on disk. Two listeners tie it to events: repository events trigger version cleanup and
 * sync-pending flags, and a session refresh zeroes the bookmark sync time. Cleanup and cache work
 * is not done inline; it is handed to submit as VersionCleanupTask, CacheCleanupTask and
 * CacheRefreshTask instances. A page read goes from a page position to its downloaded file,
 * through decryption and tar unpacking, into a PageData.
 */
package app.service;

import com.cyvotra.mylbw.api.HttpException;
import com.cyvotra.mylbw.api.impl.TaskException;
import com.cyvotra.mylbw.model.Document;
import com.cyvotra.mylbw.model.Page;
import com.cyvotra.mylbw.model.PageData;
import com.cyvotra.mylbw.model.PagePosition;
import com.cyvotra.mylbw.model.ReadRightNotification;
import com.cyvotra.mylbw.model.Version;
import com.cyvotra.mylbw.model.docinfo.ClientPageInfo;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import app.cache.CacheCleanupTask;
import app.cache.CacheRefreshTask;
import app.download.VersionCleanupTask;
import app.event.RepositoryEventDispatcher;
import app.event.RepositoryListenerAdapter;
import app.event.SessionListenerAdapter;
import logging.Logger;
import app.reader.BaseService;
import app.reader.JsonConverter;
import app.reader.MediaStorage;
import app.reader.AppContext;
import app.task.ActionTask;
import app.util.ArchiveUtils;
import annotations.converters.StreamDecryptor;
import app.util.ErrorUtils;

import reader.ContentRepository;
import reader.ReaderSession;

import sync.SyncStateHolder;

import app.store.BookmarkRepository;
import repository.DocumentRepository;
import repository.PagePositionRepository;
import repository.PageRepository;
import app.source.ReadRightNotificationSource;
import repository.EmbeddedMediaRepository;
import app.source.VersionInfoSource;
import app.source.VersionSource;

public class DocumentService extends BaseService implements ContentRepository {

    private final PagePositionRepository positionStore;
    private final VersionInfoSource pageInfoStore;
    private final PageRepository pageStore;
    private final VersionSource versionStore;
    private final DocumentRepository documentStore;
    private final MediaStorage fileStore;
    private final BookmarkRepository progressTracker;
    private final EmbeddedMediaRepository settingsStore;
    private final RepositoryEventDispatcher deskStore;
    private final SyncStateHolder downloadState;
    private final ReadRightNotificationSource notificationStore;

    /**
     * Denied access, or HTTP 401, 403 or 405, marks the version for cleanup and broadcasts a
     * cleared repository. A cleared repository flags sync as pending, and a closed document is
     * marked for cleanup.
     */
    private final RepositoryListener taskListener = new RepositoryListenerAdapter() {

        private boolean isAuthError(TaskException error) {
            // ErrorUtils.findCause looks for an HttpException within error; when none is found
            // this method returns false.
            HttpException httpError = ErrorUtils.findCause(error, HttpException.class);
            return httpError != null
                    && (httpError.getCode() == 401 || httpError.getCode() == 403 || httpError.getCode() == 405);
        }

        @Override
        public void onDocumentAccessError(long id, TaskException error) {
            // Example: an error whose cause holds an HttpException with code 403 matches; one with
            // code 404 matches only if the message is exactly "access.denied".
            if ("access.denied".equals(error.getMessage()) || isAuthError(error)) {
                requestCleanup(id);
                // The cleared-repository event is sent from a submitted task, after requestCleanup
                // has already marked the version and submitted its cleanup.
                submit(new ActionTask() {

                    @Override
                    protected void perform() {
                        DocumentService.this.getContext().getEventBus().notifyRepositoryCleared();
                    }

                });
            }
        }

        @Override
        public void onRepositoryCleared() {
            downloadState.setPending(true);
        }

        @Override
        public void onDocumentClosed(long id) {
            requestCleanup(id);
        }
    };

    /**
     * Registered on the request cache in the constructor; a session refresh writes 0 as the
     * bookmark last sync time.
     */
    private final ReaderSession.SessionListener readerListener = new SessionListenerAdapter() {

        @Override
        public void onSessionRefreshed() {
            progressTracker.setLastSyncTime(0L);
        }
    };

    public DocumentService(AppContext appContext) {
        super(appContext);
        downloadState = appContext.getPreferences().getSyncState();
        documentStore = appContext.getDocumentRepository();
        versionStore = appContext.getVersionSource();
        pageInfoStore = appContext.getVersionInfoSource();
        settingsStore = appContext.getEmbeddedMediaRepository();
        progressTracker = appContext.getBookmarkRepository();
        positionStore = appContext.getPagePositionRepository();
        pageStore = appContext.getPageRepository();
        fileStore = appContext.getMediaStorage();
        deskStore = appContext.getEventBus();
        notificationStore = appContext.getReadRightNotificationSource();
        // Both listeners are attached during construction; registerListener is final, so this
        // constructor call cannot reach a subclass override.
        registerListener(taskListener);
        getContext().getRequestCache().addListener(readerListener);
    }

    public final void registerListener(RepositoryListener listener) {
        deskStore.addListener(listener);
    }

    public void reloadPages() {
        submit(new VersionCleanupTask(getContext()));
    }

    /**
     * Returns null when the page has no downloaded file. Otherwise it returns a PageData with box
     * and label from the position's JSON info, plus whatever words and PDF data were read before
     * any error; such errors are logged, not thrown.
     */
    private PageData readPageData(PagePosition position) {
        PageData pageData = null;
        long pageId = position.getPageId();
        File file = getPageFile(pageId);
        if (file != null && file.exists()) {
            TarArchiveInputStream xis;
            Logger.Trace trace = log.startTrace("getPageData({})", Long.valueOf(pageId));
            PageData epp = new PageData();
            Page page = pageStore.findById(pageId);
            ClientPageInfo pageInfo = JsonConverter.fromJson(position.getInfo(), ClientPageInfo.class);
            trace.step("pageInfo");
            epp.setBox(pageInfo.getBox());
            epp.setLabel(pageInfo.getLabel());
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                is = new BufferedInputStream(is);
                // The buffered file stream is decrypted with the configured content key and the
                // page id, then opened as a tar archive.
                xis = ArchiveUtils.openArchive(StreamDecryptor.INSTANCE.decrypt(is, 2, getContext().getConfig().getContentKey(), pageId));
                trace.step("create unpack stream");
                // Reading from xis yields only the current entry's bytes, so each branch consumes
                // one entry. Example: an archive holding "7-words.json" and "7.pdf" fills both
                // words and data; other names are skipped, and a second matching entry overwrites
                // the first.
                while (true) {
                    TarArchiveEntry entry = xis.getNextTarEntry();
                    if (entry == null) {
                        break;
                    }
                    String name = entry.getName();
                    if (name.endsWith("-words.json")) {
                        epp.setWordsData(IOUtils.toString(xis, "UTF-8"));
                        trace.step("read words.json");
                    } else if (name.endsWith(".pdf")) {
                        // The buffer is sized from the entry header; readFully throws if the entry
                        // holds fewer bytes, which sends control to the catch.
                        byte[] data = new byte[((int) entry.getSize())];
                        IOUtils.readFully(xis, data);
                        trace.step("read data");
                        epp.setData(data);
                    }
                }
            } catch (Exception e) {
                log.error("Error reading file", e.getMessage());
            } finally {
                // Closing the file stream releases the file handle opened above, whether or not
                // reading succeeded.
                IOUtils.closeQuietly(is);
            }
            pageData = epp;
        }
        return pageData;
    }

    /**
     * Returns null unless the page record exists and is marked downloaded. The file is resolved
     * under the page's document id and may still be absent on disk, so callers check exists().
     */
    public File getPageFile(long pageId) {
        File file = null;
        Page page = getContext().getPageRepository().findById(pageId);
        if (page != null && page.isDownloaded()) {
            file =  fileStore.getPageFile(
                    Long.valueOf(page.getDocumentId()).longValue(), pageId);
        }
        return file;
    }


    /**
     * The version state is written before the cleanup task is submitted, so it is already stored
     * when the task is handed over.
     */
    public void requestCleanup(long id) {
        versionStore.setState(id, Version.VersionState.CLEANUP_REQUESTED);
        reloadPages();
    }

    @Override
    public List<Version> getVersions() {
        return versionStore.findAll();
    }

    @Override
    public Document getDocument(long id) {
        return documentStore.findById(id);
    }

    @Override
    public Version getVersion(long id) {
        return versionStore.findById(id);
    }

    @Override
    public PageData getPageData2(long versionId, int pageNumber) {
        // Returns null when no page position exists for that version and page number, or when
        // readPageData finds no downloaded file.
        PagePosition position = positionStore.findByVersionAndPosition(versionId, pageNumber);
        return position != null ? readPageData(position) : null;
    }


    @Override
    public void clearCache() {

        // Cleanup is submitted before refresh.
        submit(new CacheCleanupTask(getContext()));

        submit(new CacheRefreshTask(getContext()));

    }

    @Override
    public List<Document> getDocuments() {
        return documentStore.findAll();
    }

    @Override
    public void removeDocument(long id) {
        Version v = getVersion(id);
        // Only a version currently on the desk is changed and announced, so a repeated call for
        // the same id does nothing more. The same id is used as the version id and in the removal
        // event.
        if (v.isOnDesk()) {
            v.setOnDesk(false);
            versionStore.save2(v);
            deskStore.notifyDocumentRemoved(id);
        }
    }

    @Override
    public List<ReadRightNotification> getReadRightNotifications() {
        return notificationStore.findAll();
    }

}
