/*
 * Writes the bookmarks' last sync time under one key in the settings store taken from the context.
 */
package app.dao;

import app.reader.AppContext;
import app.store.BookmarkRepository;
import reader.SettingsStore;

/**
 * Keeps the bookmarks' last sync time in the engine's settings.
 */
public class BookmarkDao implements BookmarkRepository {
    private final SettingsStore store;

    public BookmarkDao(AppContext context) {
        // The SettingsStore is the object that getImageLoader returns.
        store = context.getImageLoader();
    }

    @Override
    public void setLastSyncTime(long time) {
        store.putValue("bookmarks.lastSyncTime", time);
    }
}
