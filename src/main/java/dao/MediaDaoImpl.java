/*
 * Stores media rows and media-to-version links in Room as suspend operations. Each public method
 * returns whatever CoroutinesRoom.execute or RoomDatabaseKt.withTransaction returns for the
 * caller's Continuation. Writes go through private helpers: insert for the two insertion adapters,
 * and execute, deleteByKeys or an inline block for the shared UPDATE and DELETE statements, each
 * running in its own transaction. Reads go through query, which turns a cursor into MediaKey or
 * MediaEntity lists. Loading states cross the database as strings through one EnumConverters
 * instance, so the text stateToString writes is the text later queries compare and stringToState
 * reads back.
 */
package dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import annotations.converters.EnumConverters;

import app.annotation.LoadState;
import app.dao2.MediaDao;
import app.entity.MediaEntity;
import app.entity.MediaKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access for the media and mediaToVersion tables, exposed through the MediaDao operations.
 */
public final class MediaDaoImpl implements MediaDao {
    private final RoomDatabase database;
    /**
     * Used by the media adapter, updateMediaState, resetInProgress and readMedia, so every path
     * that writes or matches loadingStatus turns a LoadState into text the same way.
     */
    private final EnumConverters converters = new EnumConverters();
    private final EntityInsertionAdapter<MediaEntity> mediaInsertionAdapter;
    private final EntityInsertionAdapter<MediaKey> relationInsertionAdapter;
    /**
     * A SharedSQLiteStatement compiles its SQL once and lends the same statement out again after
     * release, so every acquire in this class is paired with a release in a finally block.
     */
    private final SharedSQLiteStatement updateStateStatement;
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement resetStatement;
    private final SharedSQLiteStatement deleteRelationStatement;
    private final SharedSQLiteStatement deleteOneStatement;

    public MediaDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // Binds one MediaEntity per row, and insert runs it over a whole list inside one
        // transaction.
        this.mediaInsertionAdapter = new EntityInsertionAdapter<MediaEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR IGNORE keeps a media row that is already stored, with its loading state.
                return "INSERT OR IGNORE INTO `media` (`id`,`documentId`,`loadingStatus`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MediaEntity entity) {
                // Placeholders are 1-based and follow the column list in createQuery: id,
                // documentId, then loadingStatus.
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getDocumentId());
                statement.bindString(3, converters.stateToString(entity.getLoadingStatus()));
            }
        };
        // Writes link rows only; the media rows they point to are written separately through
        // mediaInsertionAdapter.
        this.relationInsertionAdapter = new EntityInsertionAdapter<MediaKey>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR IGNORE skips any link that breaks a constraint of mediaToVersion instead of
                // failing, so the other links in the same batch are still written.
                return "INSERT OR IGNORE INTO `mediaToVersion` (`mediaId`,`versionId`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MediaKey entity) {
                statement.bindLong(1, entity.getMediaId());
                statement.bindLong(2, entity.getVersionId());
            }
        };
        // Placeholder 1 is the new state and 2 is the media id, the order in which execute binds
        // them.
        this.updateStateStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE media SET loadingStatus = ? WHERE id = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM media";
            }
        };
        // Moves every row in one state to another in a single statement; the target state fills
        // the first placeholder because SET comes before WHERE.
        this.resetStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE media SET loadingStatus = ? WHERE loadingStatus = ?";
            }
        };
        this.deleteRelationStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM mediaToVersion WHERE mediaId = ? AND versionId = ?";
            }
        };
        this.deleteOneStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM media WHERE id = ?";
            }
        };
    }

    /**
     * Reports no converters for Room to supply, because this class creates its own EnumConverters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Runs on Room's write path (the true flag). If adapter.insert throws,
     * setTransactionSuccessful is skipped and endTransaction in finally rolls the batch back, so a
     * list is stored whole or not at all. An empty list commits an empty transaction.
     */
    private <T> Object insert(final EntityInsertionAdapter<T> adapter, final Iterable<? extends T> rows,
            Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    adapter.insert(rows);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * With a non-null status it binds status to placeholder 1 and id to 2, which fits UPDATE ...
     * WHERE id = ?. With a null status it binds nothing, which fits DELETE FROM media.
     */
    private Object execute(final SharedSQLiteStatement shared, final String status, final Long id,
            Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                final SupportSQLiteStatement statement = shared.acquire();
                if (status != null) {
                    statement.bindString(1, status);
                    // id is unboxed here, so any caller that passes a status must also pass an id.
                    statement.bindLong(2, id);
                }
                database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    // Released only after the transaction ends, even when executeUpdateDelete
                    // throws, so the statement can be lent out again.
                    shared.release(statement);
                }
            }
        }, continuation);
    }

    /**
     * Reads columns by position, so any SELECT passed here must list id, documentId and
     * loadingStatus in that order. The list is presized to the row count. moveToNext starts before
     * the first row, so an empty cursor gives an empty list.
     */
    private List<MediaEntity> readMedia(Cursor cursor) {
        final List<MediaEntity> result = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            result.add(new MediaEntity(cursor.getLong(0), cursor.getLong(1), converters.stringToState(cursor.getString(2))));
        }
        return result;
    }

    /**
     * Reads off the write path (false). The flags choose the result: media=false gives MediaKey
     * rows from columns 0 and 1; media=true gives MediaEntity rows; single then gives the first
     * row or null. The caller's Continuation type must match the shape its flags produce, because
     * the result is passed back as Object.
     */
    private <T> Object query(final RoomSQLiteQuery query, final boolean single, final boolean media,
            Continuation<? super T> continuation) {
        // The signal lets a cancelled coroutine stop the running query.
        final CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, cancellationSignal, new Callable<Object>() {
            @Override
            public Object call() {
                // Every branch below closes the cursor and releases the pooled RoomSQLiteQuery in
                // finally, so callers must not touch the query after passing it here.
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    if (!media) {
                        final List<MediaKey> keys = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            keys.add(new MediaKey(cursor.getLong(0), cursor.getLong(1)));
                        }
                        return keys;
                    }
                    final List<MediaEntity> rows = readMedia(cursor);
                    if (single) {
                        // If getMedia asks for an id with no row, the list is empty and the result
                        // is null. With one match, that entity is returned.
                        return rows.isEmpty() ? null : rows.get(0);
                    }
                    return rows;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, (Continuation) continuation);
    }

    @Override
    public Object insertMediaRelations(List<MediaKey> links, Continuation<? super Unit> continuation) {
        // The whole list goes in as one transactional batch.
        return insert(relationInsertionAdapter, links, continuation);
    }

    @Override
    public Object insertDocumentToMediaEntity(MediaKey link, Continuation<? super Unit> continuation) {
        // Wraps the one link in a list so it takes the same transactional batch path as
        // insertMediaRelations.
        return insert(relationInsertionAdapter, Collections.singletonList(link), continuation);
    }

    @Override
    public Object insertMedia(List<MediaEntity> links, Continuation<? super Unit> continuation) {
        // A media row that is already stored keeps its current loading state, because of OR IGNORE
        // in the adapter's query.
        return insert(mediaInsertionAdapter, links, continuation);
    }

    @Override
    public Object insertMedia(MediaEntity link, Continuation<? super Unit> continuation) {
        // Single-item form of the list insert.
        return insert(mediaInsertionAdapter, Collections.singletonList(link), continuation);
    }

    @Override
    public Object updateMediaState(long mediaId, LoadState status, Continuation<? super Unit> continuation) {
        // The state is turned into text before binding, so the stored value matches what
        // resetInProgress and readMedia convert.
        return execute(updateStateStatement, converters.stateToString(status), mediaId, continuation);
    }

    @Override
    public Object getMedia(long mediaId, Continuation<? super MediaEntity> continuation) {
        // RoomSQLiteQuery.acquire takes a pooled query sized for one argument. query releases it
        // after reading.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT `id`,`documentId`,`loadingStatus` FROM media WHERE id = ?", 1);
        statement.bindLong(1, mediaId);
        return query(statement, true, true, continuation);
    }

    /**
     * Runs the interface's default body inside one transaction.
     */
    @Override
    public Object insertMediaAndRelations(final List<MediaEntity> documents, final List<MediaKey> relations,
            Continuation<? super Unit> continuation) {
        // The inserts called by the default body open their own transactions, which nest in this
        // one on the same connection. A failure in any of them therefore rolls back the media rows
        // and the links together.
        return RoomDatabaseKt.withTransaction(database, (cont) -> MediaDao.DefaultImpls.insertMediaAndRelations(MediaDaoImpl.this, documents, relations, cont), continuation);
    }

    @Override
    public Object getDocumentsToMedia(long versionId, Continuation<? super List<MediaKey>> continuation) {
        // Returns every link of one version, read as MediaKey rows.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT `mediaId`,`versionId` FROM mediaToVersion WHERE versionId = ?", 1);
        statement.bindLong(1, versionId);
        return query(statement, false, false, continuation);
    }

    @Override
    public Object deleteMedia(Continuation<? super Unit> continuation) {
        // Passing no status means nothing is bound, and every media row is removed. Links in
        // mediaToVersion are not touched by this statement.
        return execute(deleteAllStatement, null, null, continuation);
    }

    @Override
    public Object getMediaForVersion(long versionId, Continuation<? super List<MediaEntity>> continuation) {
        // The join limits the result to media linked to versionId. The selected columns keep the
        // id, documentId, loadingStatus order that readMedia reads by position.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT media.`id`,media.`documentId`,media.`loadingStatus` FROM media INNER JOIN mediaToVersion ON media.id = mediaToVersion.mediaId WHERE mediaToVersion.versionId = ?", 1);
        statement.bindLong(1, versionId);
        return query(statement, false, true, continuation);
    }

    /**
     * Runs a delete that takes two keys, bound in order.
     */
    private Object deleteByKeys(final SharedSQLiteStatement shared, final long first, final Long second,
            Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The first key always fills placeholder 1, which is the media id in both
                // statements that use this helper.
                final SupportSQLiteStatement statement = shared.acquire();
                statement.bindLong(1, first);
                // deleteMedia(MediaEntity) passes null here, because DELETE FROM media WHERE id =
                // ? has one placeholder. deleteRelation passes the version id for the second
                // placeholder.
                if (second != null) {
                    statement.bindLong(2, second);
                }
                database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    shared.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteMedia(MediaEntity media, Continuation<? super Unit> continuation) {
        // Only the entity's id is used; its other fields do not affect which row is deleted.
        return deleteByKeys(deleteOneStatement, media.getId(), null, continuation);
    }

    @Override
    public Object resetInProgress(LoadState from, LoadState to, Continuation<? super Unit> continuation) {
        // Works like execute but binds two states instead of a state and an id.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                final SupportSQLiteStatement statement = resetStatement.acquire();
                // For example, from=a and to=b binds b to placeholder 1 and a to placeholder 2.
                // Every row now in a becomes b.
                statement.bindString(1, converters.stateToString(to));
                statement.bindString(2, converters.stateToString(from));
                database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    resetStatement.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteRelation(MediaKey relation, Continuation<? super Unit> continuation) {
        // mediaId fills the first placeholder and versionId the second, matching the statement's
        // WHERE clause, so only that one pair is removed.
        return deleteByKeys(deleteRelationStatement, relation.getMediaId(), relation.getVersionId(), continuation);
    }

    @Override
    public Object getRelations(long mediaId, Continuation<? super List<MediaKey>> continuation) {
        // Mirror of getDocumentsToMedia: returns every version linked to one media id.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT `mediaId`,`versionId` FROM mediaToVersion WHERE mediaId = ?", 1);
        statement.bindLong(1, mediaId);
        return query(statement, false, false, continuation);
    }
}
