/*
 * Keeps pages and the pageToVersion links that place a page at a numbered position within a
 * document version, through Room. The public operations only prepare a query or choose a shared
 * statement, then hand off to four helpers: insert, and write or execute, for transactional
 * writes, query for one-shot suspend reads, and observe for Flows that watch both tables. Load
 * states are stored as strings and link info as JSON through EnumConverters, so stored values must
 * be ones its methods can produce and parse.
 */
package app.dao2;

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
import app.entity.PageEntity;
import app.entity.PageToVersionEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room access for the pages and pageToVersion tables, exposed through the PagesDao operations.
 * The page info of a link is stored as JSON.
 */
public final class PageDaoImpl implements PagesDao {
    /**
     * Qualified with the pageToVersion table name so the same list also works in the join with
     * pages; readLinks reads these four by position, pageId at 0 through info at 3.
     */
    private static final String LINK_COLUMNS = "pageToVersion.`pageId`,pageToVersion.`versionId`,pageToVersion.`number`,pageToVersion.`info`";

    private final RoomDatabase database;
    private final EnumConverters converters = new EnumConverters();
    private final EntityInsertionAdapter<PageEntity> pageInsertionAdapter;
    private final EntityInsertionAdapter<PageToVersionEntity> linkInsertionAdapter;
    private final SharedSQLiteStatement updateStatusStatement;
    private final SharedSQLiteStatement deleteDocumentLinksStatement;
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement resetStatement;
    private final SharedSQLiteStatement deleteRelationStatement;
    private final SharedSQLiteStatement deletePageStatement;

    public PageDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.pageInsertionAdapter = new EntityInsertionAdapter<PageEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // An insert whose row the table rejects through a constraint is skipped, and any
                // existing row keeps its status.
                return "INSERT OR IGNORE INTO `pages` (`id`,`documentId`,`loadingStatus`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PageEntity entity) {
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getDocumentId());
                // bindString takes no null, so every page's state must convert to a non-null
                // string.
                statement.bindString(3, converters.stateToString(entity.getLoadingStatus()));
            }
        };
        this.linkInsertionAdapter = new EntityInsertionAdapter<PageToVersionEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `pageToVersion` (`pageId`,`versionId`,`number`,`info`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PageToVersionEntity entity) {
                statement.bindLong(1, entity.getPageId());
                statement.bindLong(2, entity.getVersionId());
                statement.bindLong(3, entity.getNumber());
                // The page info is serialised to a JSON string, and the same converter parses it
                // back in readLinks.
                statement.bindString(4, converters.pageInfoToJson(entity.getInfo()));
            }
        };
        this.updateStatusStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE pages SET loadingStatus = ? WHERE id = ?";
            }
        };
        this.deleteDocumentLinksStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // The document's page rows go.
                return "DELETE FROM pages WHERE documentId = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM pages";
            }
        };
        this.resetStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Parameter 1 is the new state and parameter 2 the state to replace, so every page
                // in the old state moves at once.
                return "UPDATE pages SET loadingStatus = ? WHERE loadingStatus = ?";
            }
        };
        this.deleteRelationStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // All three values must match, so only that exact placement of the page within the
                // version is removed.
                return "DELETE FROM pageToVersion WHERE pageId = ? AND versionId = ? AND number = ?";
            }
        };
        this.deletePageStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM pages WHERE id = ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Used by every insert operation: each call runs one write transaction, so a list is inserted
     * in full or not at all.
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
     * status fills parameter 1 when it is not null, and id binds at idIndex when that is above 0.
     * updatePageStatus passes (status, id, 2), deleteDocumentPages passes (null, id, 1), and
     * clearPages passes (null, 0, 0), which binds nothing.
     */
    private Object execute(final SharedSQLiteStatement shared, final String status, final long id,
            final int idIndex, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Acquired per call and released in the finally so the next caller can reuse the
                // compiled statement.
                final SupportSQLiteStatement statement = shared.acquire();
                if (status != null) {
                    statement.bindString(1, status);
                }
                if (idIndex > 0) {
                    statement.bindLong(idIndex, id);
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

    /**
     * Runs a shared write statement with the given values bound in order (String or Long).
     */
    private Object write(final SharedSQLiteStatement shared, final Object[] args, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                final SupportSQLiteStatement statement = shared.acquire();
                // Parameters start at one. Long and Integer values both go through
                // Number.longValue, so deleteRelation's int number binds as a long.
                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof String) {
                        statement.bindString(i + 1, (String) args[i]);
                    } else {
                        statement.bindLong(i + 1, ((Number) args[i]).longValue());
                    }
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

    private List<PageToVersionEntity> readLinks(Cursor cursor) {
        final List<PageToVersionEntity> result = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            // Depends on the LINK_COLUMNS order; the JSON in column 3 is parsed back into the page
            // info.
            result.add(new PageToVersionEntity(cursor.getLong(0), cursor.getLong(1), cursor.getInt(2),
                    converters.jsonToPageInfo(cursor.getString(3))));
        }
        return result;
    }

    /**
     * Runs a one-shot query; links are read as PageToVersionEntity rows, anything else from the
     * first column of the first row (null when there is no row).
     */
    private Object query(final RoomSQLiteQuery query, final boolean links, Continuation<?> continuation) {
        final CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        // The Callable returns Object because one helper serves list, id and state results; the
        // raw continuation cast lets each caller keep its own typed continuation.
        return CoroutinesRoom.execute(database, false, cancellationSignal, new Callable<Object>() {
            @Override
            public Object call() {
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    if (links) {
                        return readLinks(cursor);
                    }
                    // No row and a NULL value both give null.
                    if (!cursor.moveToFirst() || cursor.isNull(0)) {
                        return null;
                    }
                    // The column's SQLite type decides the result. An integer, such as pageId from
                    // getPageIdByNumber, becomes a Long; anything else, such as loadingStatus from
                    // getPageStatus, is parsed into a state.
                    return cursor.getType(0) == Cursor.FIELD_TYPE_INTEGER
                            ? (Object) cursor.getLong(0)
                            : converters.stringToState(cursor.getString(0));
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, (Continuation) continuation);
    }

    private <T> Flow<T> observe(final RoomSQLiteQuery query, final boolean count) {
        // Every flow watches both pageToVersion and pages whatever its query reads, so a change in
        // either table reruns it.
        return CoroutinesRoom.createFlow(database, false, new String[]{"pageToVersion", "pages"}, new Callable<T>() {
            @Override
            @SuppressWarnings("unchecked")
            public T call() {
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    if (count) {
                        // COUNT(*) yields one row; the 0 fallback only covers an empty cursor.
                        return (T) (Integer) (cursor.moveToFirst() ? cursor.getInt(0) : 0);
                    }
                    final List<Long> ids = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getLong(0));
                    }
                    return (T) ids;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The flow reruns the same bound query, so it is released only once the Callable
                // is collected.
                query.release();
            }
        });
    }

    @Override
    public Object getPagesVersionsEntity(long documentId, Continuation<? super List<PageToVersionEntity>> continuation) {
        // The join picks the links whose page belongs to the document, across all of its versions.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT " + LINK_COLUMNS + " FROM pageToVersion INNER JOIN pages ON pages.id = pageToVersion.pageId WHERE pages.documentId = ?", 1);
        statement.bindLong(1, documentId);
        return query(statement, true, continuation);
    }

    @Override
    public Flow<Integer> getPagesVersionsEntityCountFlow(long versionId, long documentId) {
        // Counts the links of the given version.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM pageToVersion WHERE versionId = ?", 1);
        statement.bindLong(1, versionId);
        return observe(statement, true);
    }

    @Override
    public Flow<Integer> getPagesEntityCountFlow(long documentId) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM pages WHERE documentId = ?", 1);
        statement.bindLong(1, documentId);
        return observe(statement, true);
    }

    @Override
    public Object getPageRelations(long versionId, Continuation<? super List<PageToVersionEntity>> continuation) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT " + LINK_COLUMNS + " FROM pageToVersion WHERE versionId = ?", 1);
        statement.bindLong(1, versionId);
        return query(statement, true, continuation);
    }

    @Override
    public Object insertPageToVersion(PageToVersionEntity pageVersionEntity, Continuation<? super Unit> continuation) {
        // Wrapped in a one-element list so the iterable insert helper can be reused.
        return insert(linkInsertionAdapter, Collections.singletonList(pageVersionEntity), continuation);
    }

    @Override
    public Object getPageIdByNumber(long versionId, int pageNumber, Continuation<? super Long> continuation) {
        // Through query, the result is the pageId as a Long, or null when no link has that number
        // in the version.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT pageId FROM pageToVersion WHERE versionId = ? AND number = ?", 2);
        statement.bindLong(1, versionId);
        statement.bindLong(2, pageNumber);
        return query(statement, false, continuation);
    }

    /**
     * Runs the interface's default body inside one transaction.
     */
    @Override
    public Object insertPagesAndRelations(final List<PageEntity> pages, final List<PageToVersionEntity> pagesVersions,
            Continuation<? super Unit> continuation) {
        return RoomDatabaseKt.withTransaction(database, (cont) -> PagesDao.DefaultImpls.insertPagesAndRelations(PageDaoImpl.this, pages, pagesVersions, cont), continuation);
    }

    @Override
    public Flow<List<Long>> getPagesVersionIdForVersion(long pageId, long versionId) {
        // Bind order follows the SQL, versionId first; the flow emits an empty list, or a list
        // holding the pageId when that pair is linked.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT pageId FROM pageToVersion WHERE versionId = ? AND pageId = ?", 2);
        statement.bindLong(1, versionId);
        statement.bindLong(2, pageId);
        return observe(statement, false);
    }

    @Override
    public Object insertPages(List<PageEntity> pages, Continuation<? super Unit> continuation) {
        return insert(pageInsertionAdapter, pages, continuation);
    }

    @Override
    public Object updatePageStatus(long pageId, LoadState status, Continuation<? super Unit> continuation) {
        // The converted state fills parameter 1 and the page id binds at 2.
        return execute(updateStatusStatement, converters.stateToString(status), pageId, 2, continuation);
    }

    @Override
    public Object getPageStatus(long pageId, Continuation<? super LoadState> continuation) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT loadingStatus FROM pages WHERE id = ?", 1);
        statement.bindLong(1, pageId);
        return query(statement, false, continuation);
    }

    @Override
    public Object insertPagesToVersions(List<PageToVersionEntity> links, Continuation<? super Unit> continuation) {
        return insert(linkInsertionAdapter, links, continuation);
    }

    @Override
    public Object deleteDocumentPages(long documentId, Continuation<? super Unit> continuation) {
        // Removes the document's page rows; this statement leaves pageToVersion untouched.
        return execute(deleteDocumentLinksStatement, null, documentId, 1, continuation);
    }

    @Override
    public Object clearPages(Continuation<? super Unit> continuation) {
        return execute(deleteAllStatement, null, 0, 0, continuation);
    }

    @Override
    public Object resetInProgress(LoadState from, LoadState to, Continuation<? super Unit> continuation) {
        // to goes first and from second to match the SET and WHERE placeholders; with from A and
        // to B, every page in state A becomes B.
        return write(resetStatement, new Object[]{converters.stateToString(to), converters.stateToString(from)}, continuation);
    }

    @Override
    public Object deleteRelation(PageToVersionEntity relation, Continuation<? super Unit> continuation) {
        // Binds pageId, versionId and number in the order of the statement's WHERE clause.
        return write(deleteRelationStatement, new Object[]{relation.getPageId(), relation.getVersionId(), relation.getNumber()}, continuation);
    }

    @Override
    public Object getRelations(long pageId, Continuation<? super List<PageToVersionEntity>> continuation) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT " + LINK_COLUMNS + " FROM pageToVersion WHERE pageId = ?", 1);
        statement.bindLong(1, pageId);
        return query(statement, true, continuation);
    }

    @Override
    public Object deletePage(long pageId, Continuation<? super Unit> continuation) {
        // Only the pages row is deleted; this statement leaves pageToVersion untouched.
        return write(deletePageStatement, new Object[]{pageId}, continuation);
    }

    @Override
    public Flow<Integer> observeLoadedPagesCount(long versionId, LoadState status) {
        // Counts the version's links whose page is in the given state, emitting again on any
        // change to either table.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM pageToVersion INNER JOIN pages ON pages.id = pageToVersion.pageId WHERE pageToVersion.versionId = ? AND pages.loadingStatus = ?", 2);
        statement.bindLong(1, versionId);
        statement.bindString(2, converters.stateToString(status));
        return observe(statement, true);
    }

    @Override
    public Flow<List<Long>> observeMissingPageIds(long userVersionId, long otherUserVersionId) {
        // Emits the pages linked to the first version but not the second: with version 1 on pages
        // 10, 11 and 12 and version 2 on page 11, the result is [10, 12].
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT pageId FROM pageToVersion WHERE versionId = ? AND pageId NOT IN (SELECT pageId FROM pageToVersion WHERE versionId = ?)", 2);
        statement.bindLong(1, userVersionId);
        statement.bindLong(2, otherUserVersionId);
        return observe(statement, false);
    }
}
