/*
 * Every read goes through CoroutinesRoom.createFlow with the table name mediaLibraryDownloads.
 * Room re-runs the query and emits a new list or count whenever that table changes. Writes go
 * through CoroutinesRoom.execute and suspend the caller until a transaction has finished. List
 * reads share observe, which turns cursor rows into MediaLibraryDownloadEntity objects. Inserts
 * share the adapter built once in the constructor. Statuses go in through name() and come out
 * through valueOf, so renaming a DownloadStatus constant makes old rows unreadable.
 */
package dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.annotation.DownloadStatus;
import app.dao2.DownloadsDao;
import app.entity.MediaLibraryDownloadEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room access for the mediaLibraryDownloads table, exposed through the DownloadsDao operations.
 * The status is stored by its constant name in the loadingStatus column.
 */
public final class DownloadsDaoImpl implements DownloadsDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<MediaLibraryDownloadEntity> insertionAdapter;

    public DownloadsDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // Built once, and reused for every insert through the statement it keeps compiled.
        this.insertionAdapter = new EntityInsertionAdapter<MediaLibraryDownloadEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR REPLACE: saving a download again overwrites its row.
                return "INSERT OR REPLACE INTO `mediaLibraryDownloads` (`downloadId`,`fileId`,`totalSize`,`downloadedSize`,`path`,`loadingStatus`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MediaLibraryDownloadEntity entity) {
                // Binding order must match the column list in createQuery, from 1 for downloadId
                // to 6 for loadingStatus.
                statement.bindLong(1, entity.getDownloadId());
                statement.bindLong(2, entity.getFileId());
                statement.bindLong(3, entity.getTotalSize());
                statement.bindLong(4, entity.getDownloadedSize());
                // path and status must be non-null: bindString rejects null, and
                // getStatus().name() needs a status.
                statement.bindString(5, entity.getPath());
                statement.bindString(6, entity.getStatus().name());
            }
        };
    }

    /**
     * Room asks for this list; it is empty because the status is converted by hand with name() and
     * valueOf.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * The returned flow owns query from here on. The callable's finalize releases it back to
     * Room's pool, so the caller must neither reuse nor release it.
     */
    private Flow<List<MediaLibraryDownloadEntity>> observe(final RoomSQLiteQuery query) {
        return CoroutinesRoom.createFlow(database, false, new String[]{"mediaLibraryDownloads"}, new Callable<List<MediaLibraryDownloadEntity>>() {
            @Override
            public List<MediaLibraryDownloadEntity> call() {
                // false means the cursor is read directly and is not first copied into memory.
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    // Indexes are looked up by name on each run, so the column order of SELECT *
                    // does not matter, and a missing column throws.
                    final int indexOfDownloadId = CursorUtil.getColumnIndexOrThrow(cursor, "downloadId");
                    final int indexOfFileId = CursorUtil.getColumnIndexOrThrow(cursor, "fileId");
                    final int indexOfTotalSize = CursorUtil.getColumnIndexOrThrow(cursor, "totalSize");
                    final int indexOfDownloadedSize = CursorUtil.getColumnIndexOrThrow(cursor, "downloadedSize");
                    final int indexOfPath = CursorUtil.getColumnIndexOrThrow(cursor, "path");
                    final int indexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "loadingStatus");
                    final List<MediaLibraryDownloadEntity> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // valueOf throws IllegalArgumentException for stored status text that
                        // matches no DownloadStatus constant.
                        result.add(new MediaLibraryDownloadEntity(cursor.getLong(indexOfDownloadId), cursor.getLong(indexOfFileId),
                                cursor.getInt(indexOfTotalSize), cursor.getInt(indexOfDownloadedSize), cursor.getString(indexOfPath),
                                DownloadStatus.valueOf(cursor.getString(indexOfStatus))));
                    }
                    return result;
                } finally {
                    // Closed in finally so the cursor is freed even when mapping a row throws.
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
    public Flow<List<MediaLibraryDownloadEntity>> getDownloadsFlow() {
        // With no WHERE or ORDER BY, rows come in whatever order SQLite returns them.
        return observe(RoomSQLiteQuery.acquire("SELECT * FROM mediaLibraryDownloads", 0));
    }

    @Override
    public Object deleteDownloads(final long[] downloadIds, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                final StringBuilder builder = StringUtil.newStringBuilder();
                // Placeholders are built to match the array length. For ids {4, 9} the SQL ends IN
                // (?,?), and 4 and 9 are bound at 1 and 2.
                builder.append("DELETE FROM mediaLibraryDownloads WHERE downloadId IN (");
                StringUtil.appendPlaceholders(builder, downloadIds.length);
                builder.append(")");
                final SupportSQLiteStatement statement = database.compileStatement(builder.toString());
                int argIndex = 1;
                for (long id : downloadIds) {
                    statement.bindLong(argIndex, id);
                    argIndex++;
                }
                // Only the execute step runs inside the transaction. endTransaction in finally
                // rolls back if setTransactionSuccessful was not reached.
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
    public Flow<Integer> getActiveDownloadsCount(DownloadStatus status) {
        // The status is bound once here, so each flow stays tied to the status it was created
        // with.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM mediaLibraryDownloads WHERE loadingStatus = ?", 1);
        query.bindString(1, status.name());
        return CoroutinesRoom.createFlow(database, false, new String[]{"mediaLibraryDownloads"}, new Callable<Integer>() {
            @Override
            public Integer call() {
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    // COUNT always yields one row.
                    return cursor.moveToFirst() ? cursor.getInt(0) : 0;
                } finally {
                    cursor.close();
                }
            }

            // This follows the same rule as observe: the query goes back to the pool only when
            // this callable is collected.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    /**
     * The table has no chain order column; downloads come in the order they were started
     * (downloadId).
     */
    @Override
    public Flow<List<MediaLibraryDownloadEntity>> getActiveDownloads(DownloadStatus status) {
        // The filter compares the stored name() text exactly, and SQLite's default comparison is
        // case-sensitive.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM mediaLibraryDownloads WHERE loadingStatus = ? ORDER BY downloadId", 1);
        query.bindString(1, status.name());
        return observe(query);
    }

    @Override
    public Object insertDownloads(final MediaLibraryDownloadEntity[] downloadEntities, Continuation<? super Unit> continuation) {
        // All entities go in within one transaction. If any insert throws, endTransaction rolls
        // back the whole batch.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    insertionAdapter.insert(downloadEntities);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * The table keeps no version id; the downloads of one media file (fileId) are returned, newest
     * first.
     */
    @Override
    public Flow<List<MediaLibraryDownloadEntity>> getVersionDownloads(long versionId) {
        // The versionId argument is bound as the fileId value, so callers must pass a media file
        // id under that name.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM mediaLibraryDownloads WHERE fileId = ? ORDER BY downloadId DESC", 1);
        query.bindLong(1, versionId);
        return observe(query);
    }
}
