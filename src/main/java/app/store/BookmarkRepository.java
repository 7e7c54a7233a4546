/*
 * A single write-only hook that records when the bookmarks were last synced.
 */
package app.store;

/**
 * The bookmarks' sync bookkeeping: when the reader's bookmarks were last synced.
 */
public interface BookmarkRepository {
    void setLastSyncTime(long time);
}
