/*
 * Keeps the assets configuration in the settings store taken from the application context. This
 * covers the last version, the fetch timestamp and the fallback locale, and each getter or setter
 * reads or writes one fixed key.
 */
package app.dao;

import app.reader.AppContext;
import reader.SettingsStore;
import repository.AssetsConfigStore;

public class AssetsSettings implements AssetsConfigStore {

    private final SettingsStore store;

    public AssetsSettings(AppContext appContext) {
        this.store = appContext.getImageLoader();
    }

    @Override
    public String getLastVersion() {
        return store.getString("assets.config.last.version");
    }

    @Override
    public Long getFetchTimestamp() {
        return store.getLong("assets.config.fetch.timestamp");
    }

    @Override
    public void setLastVersion(String version) {
        store.putValue("assets.config.last.version", version);
    }

    @Override
    public void setFetchTimestamp(long timestamp) {
        store.putValue("assets.config.fetch.timestamp", timestamp);
    }

    @Override
    public void setFallbackLocale(String locale) {
        // This key is only written here; no method in this class reads the fallback locale back.
        store.putValue("assets.config.fallback.locale", locale);
    }

}
