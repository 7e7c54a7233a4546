/*
 * Stores and reads activation-code rows in the paks table with Room, behind the tag-named
 * operations of TagDao. Both insertion adapters fill the seven columns through bindPak, and both
 * queries turn cursor rows back into PakEntity objects through readPaks. The column order in the
 * INSERT text, in bindPak and in the PakEntity constructor call must therefore stay in step. Reads
 * return Flows that re-run their query whenever Room sees the paks table change. Writes are
 * suspend functions, seen from Java as methods taking a Continuation, run by
 * CoroutinesRoom.execute. Each write runs in its own transaction, so a failure rolls back
 * everything that call wrote.
 */
package app.dao2;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.entity.PakEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room access for the paks table (activation codes), exposed through the TagDao operations.
 */
public final class PakDaoImpl implements TagDao {
    /**
     * Shared by every adapter, statement and query below, so all reads and writes go through this
     * one database.
     */
    private final RoomDatabase database;
    /**
     * Used only by insertTag, where the OR ABORT query makes a code that is already stored throw
     * instead of overwriting the row.
     */
    private final EntityInsertionAdapter<PakEntity> insertionAdapter;
    /**
     * Used only by insertTags. OR REPLACE deletes any row that conflicts on a unique or primary
     * key and writes the new one, so re-sending a known code overwrites its flags.
     */
    private final EntityInsertionAdapter<PakEntity> replacingInsertionAdapter;
    /**
     * Built once and reused across calls, so each use must acquire it and release it afterwards,
     * as deleteAllTags does.
     */
    private final SharedSQLiteStatement deleteAllStatement;
    /**
     * Reused like deleteAllStatement, so its single parameter is bound again after every acquire.
     */
    private final SharedSQLiteStatement deleteByCodeStatement;

    /**
     * Builds the adapters and statements once per DAO instance, so every later call reuses them.
     */
    public PakDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<PakEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR ABORT: inserting a code that is already stored fails.
                return "INSERT OR ABORT INTO `paks` (`code`,`password`,`isActivated`,`isValid`,`isBlocked`,`isReader`,`error`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PakEntity entity) {
                bindPak(statement, entity);
            }
        };
        this.replacingInsertionAdapter = new EntityInsertionAdapter<PakEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `paks` (`code`,`password`,`isActivated`,`isValid`,`isBlocked`,`isReader`,`error`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PakEntity entity) {
                bindPak(statement, entity);
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM paks";
            }
        };
        this.deleteByCodeStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM paks WHERE code = ?";
            }
        };
    }

    /**
     * Placeholders 1 to 7 follow the column list of both INSERT queries. Password and error may be
     * null and are then bound as SQL NULL, while code is always bound with bindString.
     */
    private static void bindPak(SupportSQLiteStatement statement, PakEntity entity) {
        statement.bindString(1, entity.getCode());
        if (entity.getPassword() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, entity.getPassword());
        }
        // SQLite has no boolean type, so a true flag is bound as 1 and false as 0; readPaks maps
        // any non-zero value back to true.
        statement.bindLong(3, entity.isActivated() ? 1L : 0L);
        statement.bindLong(4, entity.isValid() ? 1L : 0L);
        statement.bindLong(5, entity.isBlocked() ? 1L : 0L);
        statement.bindLong(6, entity.isReader() ? 1L : 0L);
        if (entity.getError() == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, entity.getError());
        }
    }

    /**
     * Looks each column up by name once before the loop, so the columns of SELECT * may come back
     * in any order. A missing column makes getColumnIndexOrThrow throw. An empty cursor gives an
     * empty list. The caller owns the cursor and closes it.
     */
    private static List<PakEntity> readPaks(Cursor cursor) {
        final int indexOfCode = CursorUtil.getColumnIndexOrThrow(cursor, "code");
        final int indexOfPassword = CursorUtil.getColumnIndexOrThrow(cursor, "password");
        final int indexOfIsActivated = CursorUtil.getColumnIndexOrThrow(cursor, "isActivated");
        final int indexOfIsValid = CursorUtil.getColumnIndexOrThrow(cursor, "isValid");
        final int indexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(cursor, "isBlocked");
        final int indexOfIsReader = CursorUtil.getColumnIndexOrThrow(cursor, "isReader");
        final int indexOfError = CursorUtil.getColumnIndexOrThrow(cursor, "error");
        // Sized to the row count, so the list does not grow while it fills.
        final List<PakEntity> result = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            result.add(new PakEntity(cursor.getString(indexOfCode),
                    cursor.isNull(indexOfPassword) ? null : cursor.getString(indexOfPassword),
                    cursor.getInt(indexOfIsActivated) != 0, cursor.getInt(indexOfIsValid) != 0,
                    cursor.getInt(indexOfIsBlocked) != 0, cursor.getInt(indexOfIsReader) != 0,
                    cursor.isNull(indexOfError) ? null : cursor.getString(indexOfError)));
        }
        return result;
    }

    /**
     * Every column is a string or an integer-backed boolean, so no type converters are needed and
     * the list is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Flow<List<PakEntity>> getTags() {
        // The query is taken from Room's pool once per Flow and reused on every re-run; finalize
        // below returns it.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM paks", 0);
        // false runs the read outside a transaction. The table array names what Room watches:
        // every change to paks re-runs call and emits a new list.
        return CoroutinesRoom.createFlow(database, false, new String[]{"paks"}, new Callable<List<PakEntity>>() {
            @Override
            public List<PakEntity> call() {
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    return readPaks(cursor);
                } finally {
                    cursor.close();
                }
            }

            // Runs when the callable is garbage-collected, and that is the only place the pooled
            // query is released.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public Flow<PakEntity> getTagByName(String name) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM paks WHERE code = ?", 1);
        // The code is bound once, when the Flow is created, so every re-run looks up that same
        // code.
        query.bindString(1, name);
        return CoroutinesRoom.createFlow(database, false, new String[]{"paks"}, new Callable<PakEntity>() {
            @Override
            public PakEntity call() {
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    // No row with this code emits null.
                    final List<PakEntity> rows = readPaks(cursor);
                    // If several rows match, only the first in cursor order is emitted.
                    return rows.isEmpty() ? null : rows.get(0);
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
    public Object insertTag(final PakEntity pak, Continuation<? super Unit> continuation) {
        // true makes Room run the block as a write on its transaction path. Inside it, the
        // explicit begin and end mark the bounds of this write.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // setTransactionSuccessful is reached only if insert returns. An OR ABORT conflict
                // therefore throws, endTransaction rolls back, and the exception reaches the
                // caller.
                database.beginTransaction();
                try {
                    insertionAdapter.insert(pak);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertTags(final PakEntity[] paks, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    // All rows go in within one transaction, so if any insert throws none of the
                    // array is kept. An empty array writes nothing.
                    replacingInsertionAdapter.insert(paks);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAllTags(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Acquired before the transaction and released in finally after it ends, so the
                // statement goes back for reuse even if the delete throws.
                final SupportSQLiteStatement statement = deleteAllStatement.acquire();
                database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    deleteAllStatement.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteTag(final String name, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // A code that matches no row deletes nothing and raises no error.
                final SupportSQLiteStatement statement = deleteByCodeStatement.acquire();
                statement.bindString(1, name);
                database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    deleteByCodeStatement.release(statement);
                }
            }
        }, continuation);
    }
}
