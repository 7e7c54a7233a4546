/*
 * Reader session backed by stored reader preferences and annotation stores from the application
 * context. It listens to session events and recomputes whether local annotation data is in sync.
 * On a session refresh it wipes the local reader data and media, then broadcasts a cleared
 * repository. Opening a document submits an annotation sync for that document, logout submits an
 * AnnotationSyncTask, and login state and login provider are read straight from the reader
 * preferences.
 */
package app.service;

import com.cyvotra.mylbw.api.impl.dto.ReaderLoginProvider;
import com.cyvotra.mylbw.model.AnnotationContent;
import com.cyvotra.mylbw.model.ReaderInfo;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import app.annotation.sync.AnnotationSyncTask;
import app.annotation.sync.VersionAnnotationSyncTask;
import app.event.ErrorCodeListener;
import app.event.RepositoryEventDispatcher;
import app.event.RepositoryListenerAdapter;
import app.event.SessionEventDispatcher;
import app.event.SessionListenerAdapter;
import app.reader.AppContext;
import app.reader.BaseService;

import repository.AnnotationRepository;
import app.source.AnnotationPlaceSource;
import store.AnnotationStore;
import repository.GroupRepository;
import app.source.ReaderPreferencesContract;

import reader.ContentRepository;
import reader.LoginErrorListener;
import reader.ReaderSession;

public class ReaderService extends BaseService implements ReaderSession {

    /**
     * Updates the sync state and resets the local reader data on session events.
     */
    private final SessionListener syncListener = new SessionListenerAdapter() {

        @Override
        public void onSessionSynced() {
            updateSyncState();
        }

        @Override
        public void onSessionRefreshed() {
            documentQueue.deleteAll();
            downloadQueue.clear();
            downloadQueue.setSyncMarker(null);
            annotationStore.deleteAll();
            versionQueue.deleteAll();
            readerStore.setPassword(null);
            readerStore.setValidated(false);
            // A failed directory cleanup is only logged, and the reset continues.
            cleanupMediaDirectory();
            storeReaderInfo(null);
            storeLogin(null);
            storeLoginProvider(ReaderLoginProvider.EMPTY);
            storeSessionToken(null);
            // Both annotation versions are set to 0 so that they compare equal in updateSyncState.
            readerStore.setAnnotationsVersionOnServer(0);

            readerStore.setAnnotationsVersion(0);
            readerStore.setAnnotationsGroupsInvalid(0);
            // The cleared-repository event is sent only after every local store has been reset.
            mediaCache.notifyRepositoryCleared();
        }

    };
    /**
     * Starts an annotation sync for a document when it is opened.
     */
    private final ContentRepository.RepositoryListener mediaListener = new RepositoryListenerAdapter() {

        @Override
        public void onDocumentOpened(long documentId) {
            submit(new VersionAnnotationSyncTask(getContext(), documentId));
        }

    };

    /**
     * Anonymous subclass with no overrides, built with five error codes and registered on the
     * error dispatcher in the constructor.
     */
    private final LoginErrorListener loginListener = new ErrorCodeListener("reader.login.failed",
            "reader.is.not.associated.with.installation", "reader.is.blocked", "wrong.account.credentials",
            "reader.is.deleted") {
    };
    private final SessionEventDispatcher syncController;
    private final AnnotationPlaceSource documentQueue;
    private final AnnotationStore downloadQueue;
    private final GroupRepository versionQueue;
    private final AnnotationRepository annotationStore;
    private final ReaderPreferencesContract readerStore;
    private final RepositoryEventDispatcher mediaCache;
    /**
     * Last reported sync state; because it starts at true, the first computation only acts if it
     * finds unsynced data.
     */
    private boolean inSync = true;

    public ReaderService(AppContext appContext) {
        super(appContext);
        syncController = appContext.getRequestCache();
        // syncListener is registered on the same dispatcher that updateSyncState calls
        // notifySynced on.
        syncController.addListener(syncListener);
        documentQueue = appContext.getAnnotationPlaceSource();
        downloadQueue = appContext.getAnnotationStore();
        versionQueue = appContext.getGroupRepository();
        annotationStore = appContext.getContentStore();
        readerStore = appContext.getReaderPreferences();
        mediaCache = appContext.getEventBus();
        mediaCache.addListener(mediaListener);
        appContext.getErrorDispatcher().addListener(loginListener);
    }

    private void cleanupMediaDirectory() {
        File mediaStorageDir = getContext().getMediaStorage().getDirectory();
        try {
            FileUtils.cleanDirectory(mediaStorageDir);
        } catch (IOException e) {
            log.warn("fail to cleanup media directory {}", e, mediaStorageDir);
        }
    }

    private void storeReaderInfo(ReaderInfo info) {
        readerStore.setInfo(info);
    }

    private void storeLogin(String userName) {
        readerStore.setLogin(userName);
    }

    private void storeLoginProvider(ReaderLoginProvider provider) {
        readerStore.setLoginProvider(provider);
    }

    private void storeSessionToken(String sessionId) {
        readerStore.setLogin(sessionId);
    }

    public boolean updateSyncState() {
        // Being in sync needs no pending annotation-store items, no unsynced groups or places and
        // no dirty content; the version and group checks below run only if all of these hold.
        boolean syncNow = downloadQueue.getPendingCount().intValue() == 0 && versionQueue.countUnsynced() == 0
                && this.documentQueue.countUnsynced().intValue() == 0 && annotationStore.countDirty() == 0;
        if (syncNow) {
            syncNow = readerStore.getAnnotationsVersionOnServer() == readerStore.getAnnotationsVersion();
        }
        if (syncNow) {
            syncNow = readerStore.getAnnotationsGroupsInvalid() == 0;
        }
        log.info("inSync = {}, calculated sync={}", Boolean.valueOf(inSync), Boolean.valueOf(syncNow));
        // Only a change acts: true to false marks sync as pending, and false to true notifies
        // listeners. Example: with inSync true and countDirty at 2, syncNow is false, so inSync
        // becomes false and sync is flagged pending; a later call with the same counts changes
        // nothing.
        if (inSync != syncNow) {

            // Assigned before notifying, so a listener that calls back into this method sees no
            // change and does not notify again.
            inSync = syncNow;
            if (inSync) {
                syncController.notifySynced();

            } else {
                getContext().getPreferences().getSyncState().setPending(true);
            }
        }
        return inSync;
    }

    /**
     * Returns null when no annotation content is recorded for the hash; the returned path is built
     * from the hash and MIME type and is not checked for existence.
     */
    public File getMediaFile(String fileHash) {
        File file = null;
        AnnotationContent content = annotationStore.findById(fileHash);
        if (content != null) {
            file = getContext().getMediaStorage().getFile(fileHash,
                    content.getMimeType());
        }
        return file;
    }

    @Override
    public boolean isLoggedIn() {
        return readerStore.isValidated();
    }

    @Override
    public String getUserName() {
        return readerStore.getLogin();
    }

    @Override
    public String getSessionId() {
        return readerStore.getLogin();
    }

    @Override
    public ReaderLoginProvider getLoginProvider() {
        return readerStore.getLoginProvider();
    }

    @Override
    public void logout() {
        submit(new AnnotationSyncTask(getContext()));
    }

    /**
     * Returns null when the file is unknown or missing; a returned stream is the caller's to
     * close.
     */
    @Override
    public InputStream openStream(String fileHash) {
        FileInputStream inputStream = null;
        File file = getMediaFile(fileHash);
        if (file != null && file.exists()) {
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                log.info("media file not found {}", file);
            }
        } else {
            log.info("media file not found {}", file);
        }
        return inputStream;
    }

    @Override
    public String getPublisher() {
        return readerStore.getPassword();
    }

}
