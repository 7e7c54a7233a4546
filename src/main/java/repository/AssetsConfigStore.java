/*
 * The timestamp getter returns a boxed Long whose type admits null, while its setter takes a
 * primitive.
 */
package repository;



/**
 * Where the assets configuration was last fetched, kept in the settings.
 */
public interface AssetsConfigStore {

    String getLastVersion();

    Long getFetchTimestamp();

    void setLastVersion(String version);

    void setFetchTimestamp(long timestamp);

    void setFallbackLocale(String locale);
}
