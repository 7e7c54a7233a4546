/*
 * A single interface through which the engine's data access objects, patches and tasks reach its
 * shared pieces: the configuration, the file layout, H2 connections, stores and repositories,
 * event dispatchers, task execution and error handling. Callers hold one AppContext and fetch each
 * service from it when they need it, as MediaStorage does for the storage directory on every path
 * it builds. Each getter's return type tells which service it gives.
 */
package app.reader;

import core.ConnectionProvider;
import app.source.ReaderPreferencesContract;
import reader.ContentRepository;
import reader.ReaderSession;
import repository.AnnotationRepository;
import reader.SettingsStore;
import task.TaskExecutor;
import app.event.PakEventDispatcher;
import app.event.RepositoryEventDispatcher;
import app.event.SessionEventDispatcher;
import sync.SyncRegistry;

/**
 * The services and stores of the legacy engine, shared by its data access objects, patches and
 * tasks.
 */
public interface AppContext {

    /**
     * MediaStorage reads the storage directory from this configuration each time it builds a path.
     */
    AppConfig getConfig();

    /**
     * The connection source of the H2 database.
     */
    ConnectionProvider getConnectionProvider();

    /**
     * Where the engine's files live.
     */
    MediaStorage getMediaStorage();

    /**
     * The version, fetch time and fallback locale of the downloaded legal texts.
     */
    repository.AssetsConfigStore getConfigStore();

    /**
     * The key/value settings kept in application.properties.
     */
    SettingsStore getImageLoader();

    /**
     * The documents, versions and downloaded page data.
     */
    ContentRepository getPageData();

    /**
     * The stored contents (notes and media attachments) of annotations.
     */
    AnnotationRepository getContentStore();

    /**
     * Runs the engine's tasks.
     */
    TaskExecutor getExecutor();

    /**
     * The reader's login session.
     */
    ReaderSession getDataSource();

    /**
     * The reader's stored login, provider and annotation sync figures.
     */
    ReaderPreferencesContract getReaderPreferences();

    /**
     * The pak events of the engine.
     */
    PakEventDispatcher getTaskCache();

    /**
     * The content repository's events.
     */
    RepositoryEventDispatcher getEventBus();

    /**
     * The login session's events.
     */
    SessionEventDispatcher getRequestCache();

    /**
     * The sync and download states.
     */
    SyncRegistry getPreferences();

    /**
     * The stored licence packages.
     */
    repository.PakRepository getPathHelper();

    store.AnnotationStore getAnnotationStore();

    /**
     * Besides the stored places, this gives the unsynced count and the new, modified and deleted
     * sets that an annotation sync works from.
     */
    app.source.AnnotationPlaceSource getAnnotationPlaceSource();

    repository.GroupRepository getGroupRepository();

    repository.NewsRepository getNewsRepository();

    app.source.VersionSource getVersionSource();

    repository.DocumentRepository getDocumentRepository();

    app.source.VersionInfoSource getVersionInfoSource();

    repository.EmbeddedMediaRepository getEmbeddedMediaRepository();

    /**
     * As exposed here, the bookmark store only records the time of the last bookmark sync.
     */
    app.store.BookmarkRepository getBookmarkRepository();

    repository.PagePositionRepository getPagePositionRepository();

    repository.PageRepository getPageRepository();

    app.source.ReadRightNotificationSource getReadRightNotificationSource();

    app.event.ErrorDispatcher getErrorDispatcher();

    /**
     * ReadRightCheckerImpl is one implementation of this type, and it answers false for every
     * feature.
     */
    reader.ReadRightChecker getLocalLoader();

    reader.ReadModeProvider getNullDelegate();

    /**
     * Where errors go that no task listener took; may be null.
     */
    reader.ErrorHandler getErrorHandler();

    /**
     * Runs the task manager's task runners.
     */
    reader.TaskRunner getThreadPool();
}
