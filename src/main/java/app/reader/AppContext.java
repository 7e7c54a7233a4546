package app.reader;

import core.ConnectionProvider;
import app.source.ReaderPreferencesContract;
import reader.ContentRepository;
import reader.ReaderSession;
import repository.AnnotationRepository;
import reader.SettingsStore;
import task.TaskExecutor;

/**
 * The services and stores of the legacy engine, shared by its data access objects, patches and
 * tasks.
 */
public interface AppContext {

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
}
