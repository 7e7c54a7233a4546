package app.reader;

import core.ConnectionProvider;
import reader.ContentRepository;
import repository.AnnotationRepository;
import reader.SettingsStore;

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
}
