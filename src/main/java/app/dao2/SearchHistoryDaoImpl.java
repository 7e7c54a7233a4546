/*
 * Keeps past search queries in the search_history table with Room, behind the listing-named
 * operations of ListingDao. Inserts and updates go through adapters built once in the constructor.
 * Deletes build their SQL on each call, because the number of ids varies. getListings returns a
 * Flow that re-reads the whole table whenever Room sees it change. Each write runs through
 * CoroutinesRoom.execute in its own transaction, so one failing row undoes the whole call.
 */
package app.dao2;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.entity.SearchHistoryEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room access for the search_history table, exposed through the ListingDao operations.
 */
public final class SearchHistoryDaoImpl implements ListingDao {
    /**
     * Shared by both adapters and by every query in this class.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter<SearchHistoryEntity> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<SearchHistoryEntity> updateAdapter;

    public SearchHistoryDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // Combines OR REPLACE with nullif. An entity with id 0 becomes a new row with a generated
        // id. An entity with id 5, when row 5 exists, replaces that row's query and timestamp. The
        // generated ids are not handed back to the caller.
        this.insertionAdapter = new EntityInsertionAdapter<SearchHistoryEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so SQLite assigns a fresh id.
                return "INSERT OR REPLACE INTO `search_history` (`id`,`query`,`timestamp`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SearchHistoryEntity entity) {
                // Bound in the order of the column list: id, query, timestamp. The query is bound
                // with bindString, so it must be non-null.
                statement.bindLong(1, entity.getId());
                statement.bindString(2, entity.getQuery());
                statement.bindLong(3, entity.getTimestamp());
            }
        };
        // Updates by primary key. Placeholder 4 is the WHERE id and gets the same value as
        // placeholder 1, so the id column itself never changes.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<SearchHistoryEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `search_history` SET `id` = ?,`query` = ?,`timestamp` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SearchHistoryEntity entity) {
                statement.bindLong(1, entity.getId());
                statement.bindString(2, entity.getQuery());
                statement.bindLong(3, entity.getTimestamp());
                statement.bindLong(4, entity.getId());
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object insertListings(final SearchHistoryEntity[] listings, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    // All entities are written in one transaction, so a failure on any of them
                    // keeps none.
                    insertionAdapter.insert(listings);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object updateListings(final SearchHistoryEntity[] searchHistoryEntities, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    // handleMultiple runs the UPDATE once per entity. An id with no row changes
                    // nothing and raises no error. An OR ABORT constraint failure throws and rolls
                    // back every update in the array.
                    updateAdapter.handleMultiple(searchHistoryEntities);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteListings(final long[] searchHistoryIds, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Builds one IN list with a placeholder per id. For ids {3, 7} the SQL is DELETE
                // FROM search_history WHERE id IN (?,?), with 3 bound at index 1 and 7 at index 2.
                final StringBuilder builder = StringUtil.newStringBuilder();
                builder.append("DELETE FROM search_history WHERE id IN (");
                StringUtil.appendPlaceholders(builder, searchHistoryIds.length);
                builder.append(")");
                // Compiled fresh on each call rather than shared, because its text depends on how
                // many ids are passed.
                final SupportSQLiteStatement statement = database.compileStatement(builder.toString());
                // SQLite placeholder indexes start at 1, not 0.
                int argIndex = 1;
                for (long id : searchHistoryIds) {
                    statement.bindLong(argIndex, id);
                    argIndex++;
                }
                database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Flow<List<SearchHistoryEntity>> getListings() {
        // The query has no ORDER BY, so rows come in whatever order SQLite returns them. Sorting,
        // for example by timestamp, is left to whoever collects the Flow.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM search_history", 0);
        return CoroutinesRoom.createFlow(database, false, new String[]{"search_history"}, new Callable<List<SearchHistoryEntity>>() {
            @Override
            public List<SearchHistoryEntity> call() {
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    final int indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    final int indexOfQuery = CursorUtil.getColumnIndexOrThrow(cursor, "query");
                    final int indexOfTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    final List<SearchHistoryEntity> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        result.add(new SearchHistoryEntity(cursor.getLong(indexOfId), cursor.getString(indexOfQuery), cursor.getLong(indexOfTimestamp)));
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }

            // Returns the pooled query once the callable is garbage-collected.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }
}
