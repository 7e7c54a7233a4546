/*
 * Reads and writes rows of the social_networks table through Room for the SocialNetworksDao
 * contract. Writes go through one shared insertion adapter that binds an entity's five columns to
 * an INSERT OR REPLACE, so a row that conflicts on a key is overwritten. Reads map each cursor row
 * back to a SocialNetworkEntity the same way in both queries. The suspend methods run their work
 * through CoroutinesRoom.execute, while the two observe methods return Flows that re-run their
 * query whenever social_networks changes. replaceAll runs the interface's default replacement body
 * inside one Room transaction.
 */
package app.dao2;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.entity.SocialNetworkEntity;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public final class SocialNetworkDao implements SocialNetworksDao {
  /**
   * Room database that every query, compiled statement and transaction here runs against; the
   * insertion adapter is built on it too.
   */
  private final androidx.room.RoomDatabase database;

  /**
   * Built once in the constructor and reused by insertAll; it compiles the INSERT OR REPLACE and
   * binds one entity per execution.
   */
  private final EntityInsertionAdapter<SocialNetworkEntity> insertionAdapter;

  public SocialNetworkDao(final androidx.room.RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<SocialNetworkEntity>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `social_networks` (`id`,`type`,`name`,`hint`,`deprecated`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
          final SocialNetworkEntity entity) {
        statement.bindLong(1, entity.getId());
        // Nullable text columns are bound as SQL NULL when the getter returns null; the numeric id
        // is always bound.
        if (entity.getType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getType());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        if (entity.getHint() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getHint());
        }
        // The boolean is stored as an integer: true is written as 1 and false as 0.
        final int _tmp = entity.getDeprecated() ? 1 : 0;
        statement.bindLong(5, _tmp);
      }
    };
  }

  /**
   * No type converters are needed, since every column maps to a long, a string or a boolean.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Target of replaceAll's transaction lambda: it passes the arguments and the transaction's
   * continuation to the default replaceAll body held in SocialNetworksDao.DefaultImpls, so that
   * body runs inside the transaction.
   */
  private Object replaceInTransaction(final List entities, final Long id,
      final Continuation continuation) {
    return SocialNetworksDao.DefaultImpls.replaceAll(this, entities, id, continuation);
  }

  @Override
  public Flow<List<SocialNetworkEntity>> observeSocialNetworks() {
    final String _sql = "SELECT * FROM social_networks";
    // The query is acquired once and reused on every re-run of the Flow, so it is released only in
    // the callable's finalize and not after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table list makes Room re-run call() and emit a fresh list each time social_networks is
    // invalidated by a write.
    return CoroutinesRoom.createFlow(database, false, new String[]{"social_networks"}, new Callable<List<SocialNetworkEntity>>() {
      @Override
      public List<SocialNetworkEntity> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfHint = CursorUtil.getColumnIndexOrThrow(_cursor, "hint");
          final int _cursorIndexOfDeprecated = CursorUtil.getColumnIndexOrThrow(_cursor, "deprecated");
          // Sized from the row count; an empty table yields an empty list, not null.
          final List<SocialNetworkEntity> _result = new ArrayList<SocialNetworkEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SocialNetworkEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpHint;
            if (_cursor.isNull(_cursorIndexOfHint)) {
              _tmpHint = null;
            } else {
              _tmpHint = _cursor.getString(_cursorIndexOfHint);
            }
            final boolean _tmpDeprecated;
            final int _tmp;
            // Any nonzero value reads as true, e.g. a stored 1 or 2 both give true; only 0 gives
            // false.
            _tmp = _cursor.getInt(_cursorIndexOfDeprecated);
            _tmpDeprecated = _tmp != 0;
            _item = new SocialNetworkEntity(_tmpId,_tmpType,_tmpName,_tmpHint,_tmpDeprecated);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object deleteNotIn(final long[] ids,
      final Continuation<? super kotlin.Unit> continuation) {
    // The true flag makes Room run the callable in its transaction context, off the caller's
    // thread.
    return CoroutinesRoom.execute(database, true, new Callable<kotlin.Unit>() {
      @Override
      public kotlin.Unit call() {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM social_networks WHERE id NOT IN (");
        // One placeholder per id, e.g. ids {3, 7, 9} give "NOT IN (?,?,?)" bound to 3, 7 and 9 in
        // order; an empty array gives "NOT IN ()".
        StringUtil.appendPlaceholders(_stringBuilder, ids.length);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = database.compileStatement(_sql);
        int _argIndex = 1;
        for (long _item : ids) {
          _stmt.bindLong(_argIndex, _item);
          _argIndex++;
        }
        // The statement is compiled and bound before the transaction opens, and only the execution
        // runs inside it; without setTransactionSuccessful, endTransaction in the finally block
        // rolls the delete back.
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return kotlin.Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertAll(final List<SocialNetworkEntity> entities,
      final Continuation<? super kotlin.Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<kotlin.Unit>() {
      @Override
      public kotlin.Unit call() {
        // All entities are inserted in one transaction, so a failure on any one of them rolls back
        // the whole batch.
        database.beginTransaction();
        try {
          insertionAdapter.insert(entities);
          database.setTransactionSuccessful();
          return kotlin.Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object replaceAll(final List<SocialNetworkEntity> entities, final Long id,
      final Continuation<? super kotlin.Unit> completion) {
    // withTransaction makes every DAO call the default body makes join one transaction that
    // commits or rolls back as a unit; the nullable id is passed through unchanged.
    return RoomDatabaseKt.withTransaction(database, (continuation) -> SocialNetworkDao.this.replaceInTransaction(entities, id, continuation), completion);
  }

  @Override
  public Flow<SocialNetworkEntity> observeById(final long id) {
    final String _sql = "SELECT * FROM social_networks WHERE id = ?";
    // Bound once here with the requested id; the same bound statement serves each re-run of the
    // Flow, and the callable's finalize releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return CoroutinesRoom.createFlow(database, false, new String[]{"social_networks"}, new Callable<SocialNetworkEntity>() {
      @Override
      public SocialNetworkEntity call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfHint = CursorUtil.getColumnIndexOrThrow(_cursor, "hint");
          final int _cursorIndexOfDeprecated = CursorUtil.getColumnIndexOrThrow(_cursor, "deprecated");
          final SocialNetworkEntity _result;
          // Only the first row is read; when no row has this id, the Flow emits null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpHint;
            if (_cursor.isNull(_cursorIndexOfHint)) {
              _tmpHint = null;
            } else {
              _tmpHint = _cursor.getString(_cursorIndexOfHint);
            }
            final boolean _tmpDeprecated;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDeprecated);
            _tmpDeprecated = _tmp != 0;
            _result = new SocialNetworkEntity(_tmpId,_tmpType,_tmpName,_tmpHint,_tmpDeprecated);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
