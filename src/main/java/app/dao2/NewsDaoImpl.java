/*
 * Stores and reads news items in the news table through Room. It offers a Flow of all rows plus
 * suspend calls to insert items, delete them by id and fetch one item. Writes run inside explicit
 * transactions through CoroutinesRoom.execute, and both readers map rows through readNews, which
 * finds each column by name.
 */
package app.dao2;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.entity.NewsEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room access for the news table, exposed through the FileDao operations.
 */
public final class NewsDaoImpl implements FileDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<NewsEntity> insertionAdapter;

    public NewsDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<NewsEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR REPLACE overwrites the row of a news item that is fetched again.
                return "INSERT OR REPLACE INTO `news` (`id`,`timestamp`,`title`,`description`,`versionId`,`category`,`isNew`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, NewsEntity entity) {
                // Parameters 1 to 7 follow the column list of the INSERT. Nullable fields are
                // bound as NULL when absent, and isNew is stored as 1 or 0.
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getTimestamp());
                if (entity.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getTitle());
                }
                if (entity.getDescription() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getDescription());
                }
                if (entity.getVersionId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, entity.getVersionId());
                }
                if (entity.getCategory() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getCategory());
                }
                statement.bindLong(7, entity.isNew() ? 1L : 0L);
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Looks columns up by name, so SELECT * works in whatever order the table holds its columns; a
     * missing column throws before any row is read.
     */
    private static List<NewsEntity> readNews(Cursor cursor) {
        final int indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int indexOfTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
        final int indexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
        final int indexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
        final int indexOfVersionId = CursorUtil.getColumnIndexOrThrow(cursor, "versionId");
        final int indexOfCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
        final int indexOfIsNew = CursorUtil.getColumnIndexOrThrow(cursor, "isNew");
        final List<NewsEntity> result = new ArrayList<>(cursor.getCount());
        // Reads from the cursor's current position onward, so callers must pass a fresh cursor
        // placed before the first row; isNew is true for any nonzero value.
        while (cursor.moveToNext()) {
            result.add(new NewsEntity(cursor.getLong(indexOfId), cursor.getLong(indexOfTimestamp),
                    cursor.isNull(indexOfTitle) ? null : cursor.getString(indexOfTitle),
                    cursor.isNull(indexOfDescription) ? null : cursor.getString(indexOfDescription),
                    cursor.isNull(indexOfVersionId) ? null : cursor.getLong(indexOfVersionId),
                    cursor.isNull(indexOfCategory) ? null : cursor.getString(indexOfCategory),
                    cursor.getInt(indexOfIsNew) != 0));
        }
        return result;
    }

    @Override
    public Flow<List<NewsEntity>> getFiles() {
        // This query comes from Room's pool and is reused by every emission of the flow; it is
        // released in finalize once the Callable is collected.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM news", 0);
        // Reruns whenever the news table changes; false means the read runs without a wrapping
        // transaction.
        return CoroutinesRoom.createFlow(database, false, new String[]{"news"}, new Callable<List<NewsEntity>>() {
            @Override
            public List<NewsEntity> call() {
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    return readNews(cursor);
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public Object deleteFiles(final long[] fileIds, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                final StringBuilder builder = StringUtil.newStringBuilder();
                // Compiled per call because the placeholder count follows fileIds.length. For {4,
                // 8} the SQL is DELETE FROM news WHERE id IN (?,?), and an empty array gives IN
                // (), which SQLite matches against no row.
                builder.append("DELETE FROM news WHERE id IN (");
                StringUtil.appendPlaceholders(builder, fileIds.length);
                builder.append(")");
                final SupportSQLiteStatement statement = database.compileStatement(builder.toString());
                int argIndex = 1;
                for (long id : fileIds) {
                    statement.bindLong(argIndex, id);
                    argIndex++;
                }
                // The statement is compiled outside the transaction; only the delete itself runs
                // inside it.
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
    public Object insertFiles(final NewsEntity[] newsEntities, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    // The whole array commits together; a failure on any item rolls back the rest
                    // of the batch.
                    insertionAdapter.insert(newsEntities);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getFile(long id, Continuation<? super NewsEntity> continuation) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM news WHERE id = ?", 1);
        query.bindLong(1, id);
        // Lets Room cancel the query if the calling coroutine is cancelled.
        final CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, cancellationSignal, new Callable<NewsEntity>() {
            @Override
            public NewsEntity call() {
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    final List<NewsEntity> rows = readNews(cursor);
                    // readNews reads every matching row; only the first is returned, and null
                    // comes back when the id is absent.
                    return rows.isEmpty() ? null : rows.get(0);
                } finally {
                    cursor.close();
                    // The one-shot query goes back to the pool after its only use.
                    query.release();
                }
            }
        }, continuation);
    }
}
