/*
 * Stores statistics records in the statistics table for the AttachmentsDao contract: batch insert,
 * delete by a list of ids, and a one-shot read of every row. The insertion adapter writes nine
 * columns and turns an id of 0 into NULL. The type column holds an OpenAction as its constant
 * name, converted by a pair of private switch methods that both reject unknown values. Writes run
 * in explicit transactions through CoroutinesRoom.execute. The read runs with a cancellation
 * signal, so cancelling the calling coroutine can abort it.
 */
package app.dao2;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.entity.StatisticsRecordEntity;

import kotlin.coroutines.Continuation;

import app.annotation.OpenAction;

public final class StatisticsDao implements AttachmentsDao {
  /**
   * Room database shared by both adapters, every compiled statement and the transactions.
   */
  private final androidx.room.RoomDatabase database;

  /**
   * Used by insertAttachmentEntities to write each record of the array with the same compiled
   * statement.
   */
  private final EntityInsertionAdapter<StatisticsRecordEntity> insertionAdapter;

  /**
   * Deletes a record by its id alone; none of its other fields are bound.
   */
  private final EntityDeletionOrUpdateAdapter<StatisticsRecordEntity> deletionAdapter;

  public StatisticsDao(final androidx.room.RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<StatisticsRecordEntity>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so a record with id 0 is written without
        // an explicit id; any other id is written as given and replaces a conflicting row.
        return "INSERT OR REPLACE INTO `statistics` (`id`,`type`,`timestamp`,`param1`,`param2`,`param3`,`param4`,`param5`,`param6`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
          final StatisticsRecordEntity entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getType() == null) {
          statement.bindNull(2);
        } else {
          // The enum goes in as its constant name, e.g. OPEN_PAGE is stored as the text OPEN_PAGE.
          final String _tmp = __OpenAction_enumToString(entity.getType());
          statement.bindString(2, _tmp);
        }
        // timestamp is a primitive long and is always bound, with no null branch.
        statement.bindLong(3, entity.getTimestamp());
        if (entity.getParam1() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getParam1());
        }
        if (entity.getParam2() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getParam2());
        }
        if (entity.getParam3() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getParam3());
        }
        if (entity.getParam4() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getParam4());
        }
        if (entity.getParam5() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getParam5());
        }
        if (entity.getParam6() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getParam6());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<StatisticsRecordEntity>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `statistics` WHERE `id` = ?";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
          final StatisticsRecordEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
  }

  /**
   * Maps each of the five OpenAction constants to its name. Null gives null, and any other
   * constant throws IllegalArgumentException, so a constant added to the enum needs a case here
   * and in __OpenAction_stringToEnum.
   */
  private String __OpenAction_enumToString(final OpenAction _value) {
    if (_value == null) {
      return null;
    } else {
      switch (_value) {
        case OPEN_DOCUMENT_VERSION:
        return "OPEN_DOCUMENT_VERSION";

        case OPEN_TRIAL_DOCUMENT_VERSION:
        return "OPEN_TRIAL_DOCUMENT_VERSION";

        case OPEN_PAGE:
        return "OPEN_PAGE";

        case OPEN_TRIAL_PAGE:
        return "OPEN_TRIAL_PAGE";

        case OPEN_URL:
        return "OPEN_URL";

        default:
        throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
      }
    }
  }

  /**
   * Inverse of __OpenAction_enumToString. A stored text that matches none of the five names throws
   * IllegalArgumentException, which fails the whole read in getAllAttachmentEntities.
   */
  private OpenAction __OpenAction_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    } else {
      switch (_value) {
        case "OPEN_DOCUMENT_VERSION":
        return OpenAction.OPEN_DOCUMENT_VERSION;

        case "OPEN_TRIAL_DOCUMENT_VERSION":
        return OpenAction.OPEN_TRIAL_DOCUMENT_VERSION;

        case "OPEN_PAGE":
        return OpenAction.OPEN_PAGE;

        case "OPEN_TRIAL_PAGE":
        return OpenAction.OPEN_TRIAL_PAGE;

        case "OPEN_URL":
        return OpenAction.OPEN_URL;

        default:
        throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
      }
    }
  }

  /**
   * Empty, since the enum mapping is done by the private switch methods instead of a registered
   * type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insertAttachmentEntities(final StatisticsRecordEntity[] entities,
      final Continuation<? super kotlin.Unit> continuation) {
    // The true flag runs the work in Room's transaction context, and the explicit transaction
    // inside makes the batch all-or-nothing.
    return CoroutinesRoom.execute(database, true, new Callable<kotlin.Unit>() {
      @Override
      public kotlin.Unit call() {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // every row of the array.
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
  public Object deleteAttachmentsByIds(final long[] ids,
      final Continuation<? super kotlin.Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<kotlin.Unit>() {
      @Override
      public kotlin.Unit call() {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM statistics WHERE id IN (");
        // The placeholder count follows the array, e.g. ids {4, 9} give "IN (?,?)" with 4 bound at
        // index 1 and 9 at index 2; an empty array gives "IN ()".
        StringUtil.appendPlaceholders(_stringBuilder, ids.length);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = database.compileStatement(_sql);
        int _argIndex = 1;
        for (long _item : ids) {
          _stmt.bindLong(_argIndex, _item);
          _argIndex++;
        }
        // Only the execution runs in the transaction; binding happens first, outside it.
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
  public Object getAllAttachmentEntities(
      final Continuation<? super List<StatisticsRecordEntity>> continuation) {
    final String _sql = "SELECT * FROM statistics";
    // Acquired per call and released in the finally block below, since this query runs once rather
    // than feeding a Flow.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Passed to execute so that cancelling the coroutine can cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<StatisticsRecordEntity>>() {
      @Override
      public List<StatisticsRecordEntity> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfParam1 = CursorUtil.getColumnIndexOrThrow(_cursor, "param1");
          final int _cursorIndexOfParam2 = CursorUtil.getColumnIndexOrThrow(_cursor, "param2");
          final int _cursorIndexOfParam3 = CursorUtil.getColumnIndexOrThrow(_cursor, "param3");
          final int _cursorIndexOfParam4 = CursorUtil.getColumnIndexOrThrow(_cursor, "param4");
          final int _cursorIndexOfParam5 = CursorUtil.getColumnIndexOrThrow(_cursor, "param5");
          final int _cursorIndexOfParam6 = CursorUtil.getColumnIndexOrThrow(_cursor, "param6");
          final List<StatisticsRecordEntity> _result = new ArrayList<StatisticsRecordEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final StatisticsRecordEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final OpenAction _tmpType;
            final String _tmp;
            // Unlike the param columns, the type column has no isNull branch;
            // __OpenAction_stringToEnum returns null for a null string.
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpType = __OpenAction_stringToEnum(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpParam1;
            if (_cursor.isNull(_cursorIndexOfParam1)) {
              _tmpParam1 = null;
            } else {
              _tmpParam1 = _cursor.getString(_cursorIndexOfParam1);
            }
            final String _tmpParam2;
            if (_cursor.isNull(_cursorIndexOfParam2)) {
              _tmpParam2 = null;
            } else {
              _tmpParam2 = _cursor.getString(_cursorIndexOfParam2);
            }
            final String _tmpParam3;
            if (_cursor.isNull(_cursorIndexOfParam3)) {
              _tmpParam3 = null;
            } else {
              _tmpParam3 = _cursor.getString(_cursorIndexOfParam3);
            }
            final String _tmpParam4;
            if (_cursor.isNull(_cursorIndexOfParam4)) {
              _tmpParam4 = null;
            } else {
              _tmpParam4 = _cursor.getString(_cursorIndexOfParam4);
            }
            final String _tmpParam5;
            if (_cursor.isNull(_cursorIndexOfParam5)) {
              _tmpParam5 = null;
            } else {
              _tmpParam5 = _cursor.getString(_cursorIndexOfParam5);
            }
            final String _tmpParam6;
            if (_cursor.isNull(_cursorIndexOfParam6)) {
              _tmpParam6 = null;
            } else {
              _tmpParam6 = _cursor.getString(_cursorIndexOfParam6);
            }
            _item = new StatisticsRecordEntity(_tmpId,_tmpType,_tmpTimestamp,_tmpParam1,_tmpParam2,_tmpParam3,_tmpParam4,_tmpParam5,_tmpParam6);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Both the cursor and the pooled query are freed even when mapping throws, e.g. on an
          // unknown type name.
          _statement.release();
        }
      }
    }, continuation);
  }
}
