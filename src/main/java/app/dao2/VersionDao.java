package app.dao2;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.collection.LongSparseArray;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.annotation.ExtendedLoadingStatus;
import app.annotation.LoadState;
import app.annotation.PageInfo;

import annotations.converters.EnumConverters;

import app.entity.DocumentKind;
import app.entity.PageToVersionEntity;
import app.entity.VersionEntity;
import app.entity.VersionWithPagesEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * This is the Room data access object for the versions table. It covers full-row inserts and
 * updates, single-column updates, observable queries, and the loading of each version's
 * pageToVersion rows.
 */
public final class VersionDao implements VersionsDao {
  private final RoomDatabase database;

  /**
   * The converters translate enum, status and page-info values to and from the text stored in the
   * columns. The same instance is used for both reading and writing.
   */
  private final EnumConverters converters = new EnumConverters();

  private final EntityInsertionAdapter<VersionEntity> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<VersionEntity> updateAdapter;

  private final SharedSQLiteStatement deleteStatement;

  private final SharedSQLiteStatement coverStatusStatement;

  private final SharedSQLiteStatement loadingStatusStatement;

  private final SharedSQLiteStatement lastPageStatement;

  public VersionDao(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<VersionEntity>(database) {
      @Override
      public String createQuery() {
        // INSERT OR IGNORE leaves an existing row with the same id untouched. insertVersions
        // therefore never overwrites a stored version; updates go through updateVersions instead.
        return "INSERT OR IGNORE INTO `versions` (`id`,`documentId`,`revision`,`own`,`hasProduct`,`concurrentOnly`,`title`,`titleShort`,`subtitle`,`description`,`extension`,`edition`,`editionShort`,`authors`,`isbn`,`shopUrl`,`trial`,`toSale`,`pod`,`numberOfPages`,`pdfSize`,`trialPdfSize`,`printShop`,`publisherName`,`language`,`series`,`type`,`isFavorite`,`coverLoadingStatus`,`loadingStatus`,`lastPage`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // The bind indexes must follow the column order of the INSERT text exactly. Moving a column
      // in one place without the other shifts every later value into the wrong column.
      @Override
      public void bind(final SupportSQLiteStatement statement, final VersionEntity value) {
        statement.bindLong(1, value.getVersionId());
        statement.bindLong(2, value.getDocumentId());
        statement.bindLong(3, value.getRevision());
        // Booleans are stored as 1 or 0, and the read paths treat any non-zero value as true.
        final int _tmp = value.getOwn() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final int _tmp_1 = value.getHasProduct() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        final int _tmp_2 = value.getConcurrentOnly() ? 1 : 0;
        statement.bindLong(6, _tmp_2);
        if (value.getTitle() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getTitle());
        }
        if (value.getTitleShort() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getTitleShort());
        }
        if (value.getSubtitle() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getSubtitle());
        }
        if (value.getDescription() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getDescription());
        }
        if (value.getExtension() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getExtension());
        }
        if (value.getEdition() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getEdition());
        }
        if (value.getEditionShort() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, value.getEditionShort());
        }
        if (value.getAuthors() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, value.getAuthors());
        }
        if (value.getIsbn() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, value.getIsbn());
        }
        if (value.getShopUrl() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, value.getShopUrl());
        }
        final int _tmp_3 = value.getTrial() ? 1 : 0;
        statement.bindLong(17, _tmp_3);
        final int _tmp_4 = value.getToSale() ? 1 : 0;
        statement.bindLong(18, _tmp_4);
        final int _tmp_5 = value.getPod() ? 1 : 0;
        statement.bindLong(19, _tmp_5);
        statement.bindLong(20, value.getNumberOfPages());
        // The nullable sizes are written as SQL NULL rather than 0, so an unknown size stays
        // distinct from a size of zero.
        if (value.getPdfSize() == null) {
          statement.bindNull(21);
        } else {
          statement.bindLong(21, value.getPdfSize());
        }
        if (value.getTrialPdfSize() == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, value.getTrialPdfSize());
        }
        final int _tmp_6 = value.getPrintShop() ? 1 : 0;
        statement.bindLong(23, _tmp_6);
        if (value.getPublisherName() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, value.getPublisherName());
        }
        if (value.getLanguage() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, value.getLanguage());
        }
        if (value.getSeries() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, value.getSeries());
        }
        // Each converted value that comes back null is stored as SQL NULL. The read paths pass
        // NULL back through the matching converter.
        final String _tmp_7 = converters.kindToString(value.getType());
        if (_tmp_7 == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, _tmp_7);
        }
        final int _tmp_8 = value.isFavorite() ? 1 : 0;
        statement.bindLong(28, _tmp_8);
        final String _tmp_9 = converters.stateToString(value.getCoverLoadingStatus());
        if (_tmp_9 == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, _tmp_9);
        }
        // The loading status is stored as its JSON text. Queries that filter on loadingStatus
        // compare this text, so the converter must produce the same string for equal statuses.
        final String _tmp_10 = converters.payloadToJson(value.getLoadingStatus());
        if (_tmp_10 == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, _tmp_10);
        }
        statement.bindLong(31, value.getLastPage());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<VersionEntity>(database) {
      @Override
      public String createQuery() {
        // UPDATE OR REPLACE means that if the new values collide with another row's unique
        // constraint, the conflicting row is removed rather than the update failing.
        return "UPDATE OR REPLACE `versions` SET `id` = ?,`documentId` = ?,`revision` = ?,`own` = ?,`hasProduct` = ?,`concurrentOnly` = ?,`title` = ?,`titleShort` = ?,`subtitle` = ?,`description` = ?,`extension` = ?,`edition` = ?,`editionShort` = ?,`authors` = ?,`isbn` = ?,`shopUrl` = ?,`trial` = ?,`toSale` = ?,`pod` = ?,`numberOfPages` = ?,`pdfSize` = ?,`trialPdfSize` = ?,`printShop` = ?,`publisherName` = ?,`language` = ?,`series` = ?,`type` = ?,`isFavorite` = ?,`coverLoadingStatus` = ?,`loadingStatus` = ?,`lastPage` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final VersionEntity value) {
        statement.bindLong(1, value.getVersionId());
        statement.bindLong(2, value.getDocumentId());
        statement.bindLong(3, value.getRevision());
        final int _tmp = value.getOwn() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final int _tmp_1 = value.getHasProduct() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        final int _tmp_2 = value.getConcurrentOnly() ? 1 : 0;
        statement.bindLong(6, _tmp_2);
        if (value.getTitle() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getTitle());
        }
        if (value.getTitleShort() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getTitleShort());
        }
        if (value.getSubtitle() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getSubtitle());
        }
        if (value.getDescription() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getDescription());
        }
        if (value.getExtension() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getExtension());
        }
        if (value.getEdition() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getEdition());
        }
        if (value.getEditionShort() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, value.getEditionShort());
        }
        if (value.getAuthors() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, value.getAuthors());
        }
        if (value.getIsbn() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, value.getIsbn());
        }
        if (value.getShopUrl() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, value.getShopUrl());
        }
        final int _tmp_3 = value.getTrial() ? 1 : 0;
        statement.bindLong(17, _tmp_3);
        final int _tmp_4 = value.getToSale() ? 1 : 0;
        statement.bindLong(18, _tmp_4);
        final int _tmp_5 = value.getPod() ? 1 : 0;
        statement.bindLong(19, _tmp_5);
        statement.bindLong(20, value.getNumberOfPages());
        if (value.getPdfSize() == null) {
          statement.bindNull(21);
        } else {
          statement.bindLong(21, value.getPdfSize());
        }
        if (value.getTrialPdfSize() == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, value.getTrialPdfSize());
        }
        final int _tmp_6 = value.getPrintShop() ? 1 : 0;
        statement.bindLong(23, _tmp_6);
        if (value.getPublisherName() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, value.getPublisherName());
        }
        if (value.getLanguage() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, value.getLanguage());
        }
        if (value.getSeries() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, value.getSeries());
        }
        final String _tmp_7 = converters.kindToString(value.getType());
        if (_tmp_7 == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, _tmp_7);
        }
        final int _tmp_8 = value.isFavorite() ? 1 : 0;
        statement.bindLong(28, _tmp_8);
        final String _tmp_9 = converters.stateToString(value.getCoverLoadingStatus());
        if (_tmp_9 == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, _tmp_9);
        }
        final String _tmp_10 = converters.payloadToJson(value.getLoadingStatus());
        if (_tmp_10 == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, _tmp_10);
        }
        statement.bindLong(31, value.getLastPage());
        // Argument 32 is the id used in the WHERE clause, taken from the same entity as argument
        // 1. A row is therefore matched by its own current id.
        statement.bindLong(32, value.getVersionId());
      }
    };
    // Each shared statement is compiled once and reused across calls. Every user must hand it back
    // with release when done.
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM versions WHERE id == ?";
      }
    };
    this.coverStatusStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "UPDATE versions SET coverLoadingStatus = ? WHERE id = ?";
      }
    };
    this.loadingStatusStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "UPDATE versions SET loadingStatus = ? WHERE id = ?";
      }
    };
    this.lastPageStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "UPDATE versions SET lastPage = ? WHERE id = ?";
      }
    };
  }

  @Override
  public Flow<List<VersionEntity>> getAllVersions() {
    final String _sql = "SELECT * FROM versions";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The flow watches the versions table and runs this query again whenever that table changes.
    // The cursor is therefore opened and closed on each run.
    return CoroutinesRoom.createFlow(database, false, new String[] {"versions"}, new Callable<List<VersionEntity>>() {
      @Override
      public List<VersionEntity> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "documentId");
          final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "revision");
          final int _cursorIndexOfOwn = CursorUtil.getColumnIndexOrThrow(_cursor, "own");
          final int _cursorIndexOfHasProduct = CursorUtil.getColumnIndexOrThrow(_cursor, "hasProduct");
          final int _cursorIndexOfConcurrentOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "concurrentOnly");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfTitleShort = CursorUtil.getColumnIndexOrThrow(_cursor, "titleShort");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
          final int _cursorIndexOfEdition = CursorUtil.getColumnIndexOrThrow(_cursor, "edition");
          final int _cursorIndexOfEditionShort = CursorUtil.getColumnIndexOrThrow(_cursor, "editionShort");
          final int _cursorIndexOfAuthors = CursorUtil.getColumnIndexOrThrow(_cursor, "authors");
          final int _cursorIndexOfIsbn = CursorUtil.getColumnIndexOrThrow(_cursor, "isbn");
          final int _cursorIndexOfShopUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "shopUrl");
          final int _cursorIndexOfTrial = CursorUtil.getColumnIndexOrThrow(_cursor, "trial");
          final int _cursorIndexOfToSale = CursorUtil.getColumnIndexOrThrow(_cursor, "toSale");
          final int _cursorIndexOfPod = CursorUtil.getColumnIndexOrThrow(_cursor, "pod");
          final int _cursorIndexOfNumberOfPages = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfPages");
          final int _cursorIndexOfPdfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "pdfSize");
          final int _cursorIndexOfTrialPdfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "trialPdfSize");
          final int _cursorIndexOfPrintShop = CursorUtil.getColumnIndexOrThrow(_cursor, "printShop");
          final int _cursorIndexOfPublisherName = CursorUtil.getColumnIndexOrThrow(_cursor, "publisherName");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfSeries = CursorUtil.getColumnIndexOrThrow(_cursor, "series");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfCoverLoadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "coverLoadingStatus");
          final int _cursorIndexOfLoadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "loadingStatus");
          final int _cursorIndexOfLastPage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPage");
          // The cursor's row count sizes the list up front. An empty table yields an empty list
          // rather than null.
          final List<VersionEntity> _result = new ArrayList<VersionEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final VersionEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpDocumentId;
            _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
            final int _tmpRevision;
            _tmpRevision = _cursor.getInt(_cursorIndexOfRevision);
            final boolean _tmpOwn;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfOwn);
            _tmpOwn = _tmp != 0;
            final boolean _tmpHasProduct;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHasProduct);
            _tmpHasProduct = _tmp_1 != 0;
            final boolean _tmpIsConcurrentOnly;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfConcurrentOnly);
            _tmpIsConcurrentOnly = _tmp_2 != 0;
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpTitleShort;
            if (_cursor.isNull(_cursorIndexOfTitleShort)) {
              _tmpTitleShort = null;
            } else {
              _tmpTitleShort = _cursor.getString(_cursorIndexOfTitleShort);
            }
            final String _tmpSubtitle;
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpExtension;
            if (_cursor.isNull(_cursorIndexOfExtension)) {
              _tmpExtension = null;
            } else {
              _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
            }
            final String _tmpEdition;
            if (_cursor.isNull(_cursorIndexOfEdition)) {
              _tmpEdition = null;
            } else {
              _tmpEdition = _cursor.getString(_cursorIndexOfEdition);
            }
            final String _tmpEditionShort;
            if (_cursor.isNull(_cursorIndexOfEditionShort)) {
              _tmpEditionShort = null;
            } else {
              _tmpEditionShort = _cursor.getString(_cursorIndexOfEditionShort);
            }
            final String _tmpAuthors;
            if (_cursor.isNull(_cursorIndexOfAuthors)) {
              _tmpAuthors = null;
            } else {
              _tmpAuthors = _cursor.getString(_cursorIndexOfAuthors);
            }
            final String _tmpIsbn;
            if (_cursor.isNull(_cursorIndexOfIsbn)) {
              _tmpIsbn = null;
            } else {
              _tmpIsbn = _cursor.getString(_cursorIndexOfIsbn);
            }
            final String _tmpShopUrl;
            if (_cursor.isNull(_cursorIndexOfShopUrl)) {
              _tmpShopUrl = null;
            } else {
              _tmpShopUrl = _cursor.getString(_cursorIndexOfShopUrl);
            }
            final boolean _tmpTrial;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfTrial);
            _tmpTrial = _tmp_3 != 0;
            final boolean _tmpToSale;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfToSale);
            _tmpToSale = _tmp_4 != 0;
            final boolean _tmpPod;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfPod);
            _tmpPod = _tmp_5 != 0;
            final long _tmpNumberOfPages;
            _tmpNumberOfPages = _cursor.getLong(_cursorIndexOfNumberOfPages);
            final Long _tmpPdfSize;
            if (_cursor.isNull(_cursorIndexOfPdfSize)) {
              _tmpPdfSize = null;
            } else {
              _tmpPdfSize = _cursor.getLong(_cursorIndexOfPdfSize);
            }
            final Long _tmpTrialPdfSize;
            if (_cursor.isNull(_cursorIndexOfTrialPdfSize)) {
              _tmpTrialPdfSize = null;
            } else {
              _tmpTrialPdfSize = _cursor.getLong(_cursorIndexOfTrialPdfSize);
            }
            final boolean _tmpPrintShop;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfPrintShop);
            _tmpPrintShop = _tmp_6 != 0;
            final String _tmpPublisherName;
            if (_cursor.isNull(_cursorIndexOfPublisherName)) {
              _tmpPublisherName = null;
            } else {
              _tmpPublisherName = _cursor.getString(_cursorIndexOfPublisherName);
            }
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpSeries;
            if (_cursor.isNull(_cursorIndexOfSeries)) {
              _tmpSeries = null;
            } else {
              _tmpSeries = _cursor.getString(_cursorIndexOfSeries);
            }
            final DocumentKind _tmpType;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfType);
            }
            _tmpType = converters.stringToKind(_tmp_7);
            final boolean _tmpIsFavorite;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp_8 != 0;
            final LoadState _tmpCoverLoadingStatus;
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfCoverLoadingStatus)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfCoverLoadingStatus);
            }
            _tmpCoverLoadingStatus = converters.stringToState(_tmp_9);
            final ExtendedLoadingStatus _tmpLoadingStatus;
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfLoadingStatus)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfLoadingStatus);
            }
            _tmpLoadingStatus = converters.jsonToPayload(_tmp_10);
            final int _tmpLastPage;
            _tmpLastPage = _cursor.getInt(_cursorIndexOfLastPage);
            _item = new VersionEntity(_tmpId,_tmpDocumentId,_tmpRevision,_tmpOwn,_tmpHasProduct,_tmpIsConcurrentOnly,_tmpTitle,_tmpTitleShort,_tmpSubtitle,_tmpDescription,_tmpExtension,_tmpEdition,_tmpEditionShort,_tmpAuthors,_tmpIsbn,_tmpShopUrl,_tmpTrial,_tmpToSale,_tmpPod,_tmpNumberOfPages,_tmpPdfSize,_tmpTrialPdfSize,_tmpPrintShop,_tmpPublisherName,_tmpLanguage,_tmpSeries,_tmpType,_tmpIsFavorite,_tmpCoverLoadingStatus,_tmpLoadingStatus,_tmpLastPage);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object is reused by every run of the flow, so it is released only when this
      // callable is finalized, not after each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * All given versions are updated inside one transaction, so either every row change is kept or
   * none are.
   */
  @Override
  public Object updateVersions(final VersionEntity[] versions, final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          updateAdapter.handleMultiple(versions);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, p1);
  }

  /**
   * All given versions are inserted inside one transaction. Rows whose id already exists are
   * skipped because of OR IGNORE.
   */
  @Override
  public Object insertVersions(final VersionEntity[] versions, final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          insertionAdapter.insert(versions);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object deleteVersionById(final long id, final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // The shared statement is acquired and bound before the surrounding block. It is handed
        // back in finally even when execution throws, so it can be reused.
        final SupportSQLiteStatement _stmt = deleteStatement.acquire();
        _stmt.bindLong(1, id);
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          // The release comes after the transaction block is closed, so the statement is not given
          // back while still in use.
          deleteStatement.release(_stmt);
        }
      }
    }, p1);
  }

  @Override
  public Object setVersionDownloadState(final long id, final LoadState loadingStatus,
      final Continuation<? super Unit> p2) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        final SupportSQLiteStatement _stmt = coverStatusStatement.acquire();
        // The cover state goes through the same converter as the insert and update paths, so the
        // stored text has the same format. A null result stores SQL NULL.
        final String _tmp = converters.stateToString(loadingStatus);
        if (_tmp == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, _tmp);
        }
        _stmt.bindLong(2, id);
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          coverStatusStatement.release(_stmt);
        }
      }
    }, p2);
  }

  @Override
  public Object updateDownloadedVersion(final long id, final ExtendedLoadingStatus loadingStatus,
      final Continuation<? super Unit> p2) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        final SupportSQLiteStatement _stmt = loadingStatusStatement.acquire();
        // This conversion must match the one used in the full-row writes, or status filters would
        // stop matching rows written here.
        final String _tmp = converters.payloadToJson(loadingStatus);
        if (_tmp == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, _tmp);
        }
        _stmt.bindLong(2, id);
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          loadingStatusStatement.release(_stmt);
        }
      }
    }, p2);
  }

  @Override
  public Object updateVersionIndex(final long id, final int lastPage, final Continuation<? super Unit> p2) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        final SupportSQLiteStatement _stmt = lastPageStatement.acquire();
        // The page number is bound as a long. Reading it back uses getInt, so values outside the
        // int range would not round-trip.
        _stmt.bindLong(1, lastPage);
        _stmt.bindLong(2, id);
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          lastPageStatement.release(_stmt);
        }
      }
    }, p2);
  }

  @Override
  public Object updateVersionsDownloadFlag(final boolean isFavorite, final long[] ids,
      final Continuation<? super Unit> p2) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // The SQL is built per call because the number of placeholders depends on ids.length. For
        // example, 3 ids give "IN (?,?,?)", with isFavorite at argument 1 and the ids at arguments
        // 2 to 4.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE versions SET isFavorite = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" WHERE id IN (");
        final int _inputSize = ids.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // A new statement is compiled on every call rather than shared, because its text changes
        // with the number of ids.
        final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
        int _argIndex = 1;
        // The flag is stored as 1 or 0, the same encoding used by the full-row writes.
        final int _tmp = isFavorite ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        for (long _item : ids) {
          _stmt.bindLong(_argIndex, _item);
          _argIndex++;
        }
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, p2);
  }

  @Override
  public Object getVersionDetails(final long id,
      final Continuation<? super VersionWithPagesEntity> p1) {
    final String _sql = "SELECT * FROM versions WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // This read runs with the transaction flag set, so the version row and its page rows are read
    // as one consistent unit. The bracketing calls around the body belong to that transaction.
    return CoroutinesRoom.execute(database, true, _cancellationSignal, new Callable<VersionWithPagesEntity>() {
      @Override
      public VersionWithPagesEntity call() {
        database.beginTransaction();
        try {
          final VersionWithPagesEntity _result;
          final Cursor _cursor = DBUtil.query(database, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "documentId");
            final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "revision");
            final int _cursorIndexOfOwn = CursorUtil.getColumnIndexOrThrow(_cursor, "own");
            final int _cursorIndexOfHasProduct = CursorUtil.getColumnIndexOrThrow(_cursor, "hasProduct");
            final int _cursorIndexOfConcurrentOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "concurrentOnly");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfTitleShort = CursorUtil.getColumnIndexOrThrow(_cursor, "titleShort");
            final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
            final int _cursorIndexOfEdition = CursorUtil.getColumnIndexOrThrow(_cursor, "edition");
            final int _cursorIndexOfEditionShort = CursorUtil.getColumnIndexOrThrow(_cursor, "editionShort");
            final int _cursorIndexOfAuthors = CursorUtil.getColumnIndexOrThrow(_cursor, "authors");
            final int _cursorIndexOfIsbn = CursorUtil.getColumnIndexOrThrow(_cursor, "isbn");
            final int _cursorIndexOfShopUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "shopUrl");
            final int _cursorIndexOfTrial = CursorUtil.getColumnIndexOrThrow(_cursor, "trial");
            final int _cursorIndexOfToSale = CursorUtil.getColumnIndexOrThrow(_cursor, "toSale");
            final int _cursorIndexOfPod = CursorUtil.getColumnIndexOrThrow(_cursor, "pod");
            final int _cursorIndexOfNumberOfPages = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfPages");
            final int _cursorIndexOfPdfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "pdfSize");
            final int _cursorIndexOfTrialPdfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "trialPdfSize");
            final int _cursorIndexOfPrintShop = CursorUtil.getColumnIndexOrThrow(_cursor, "printShop");
            final int _cursorIndexOfPublisherName = CursorUtil.getColumnIndexOrThrow(_cursor, "publisherName");
            final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
            final int _cursorIndexOfSeries = CursorUtil.getColumnIndexOrThrow(_cursor, "series");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
            final int _cursorIndexOfCoverLoadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "coverLoadingStatus");
            final int _cursorIndexOfLoadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "loadingStatus");
            final int _cursorIndexOfLastPage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPage");
            // First pass collects the version ids so their pages can be loaded in one go.
            final LongSparseArray<ArrayList<PageToVersionEntity>> _collectionPages = new LongSparseArray<ArrayList<PageToVersionEntity>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfId);
              ArrayList<PageToVersionEntity> _tmpPagesCollection = _collectionPages.get(_tmpKey);
              if (_tmpPagesCollection == null) {
                _tmpPagesCollection = new ArrayList<PageToVersionEntity>();
                _collectionPages.put(_tmpKey, _tmpPagesCollection);
              }
            }
            // The first pass leaves the cursor after the last row, so it is moved back before the
            // first row before the version itself is read.
            _cursor.moveToPosition(-1);
            VersionDao.this.fillPageMap(_collectionPages);
            // Only the first row is turned into a result. The query filters on id, so at most one
            // version is expected.
            if (_cursor.moveToFirst()) {
              final VersionEntity _tmpVersion;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final long _tmpDocumentId;
              _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
              final int _tmpRevision;
              _tmpRevision = _cursor.getInt(_cursorIndexOfRevision);
              final boolean _tmpOwn;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfOwn);
              _tmpOwn = _tmp != 0;
              final boolean _tmpHasProduct;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfHasProduct);
              _tmpHasProduct = _tmp_1 != 0;
              final boolean _tmpIsConcurrentOnly;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfConcurrentOnly);
              _tmpIsConcurrentOnly = _tmp_2 != 0;
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              final String _tmpTitleShort;
              if (_cursor.isNull(_cursorIndexOfTitleShort)) {
                _tmpTitleShort = null;
              } else {
                _tmpTitleShort = _cursor.getString(_cursorIndexOfTitleShort);
              }
              final String _tmpSubtitle;
              if (_cursor.isNull(_cursorIndexOfSubtitle)) {
                _tmpSubtitle = null;
              } else {
                _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
              }
              final String _tmpDescription;
              if (_cursor.isNull(_cursorIndexOfDescription)) {
                _tmpDescription = null;
              } else {
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
              }
              final String _tmpExtension;
              if (_cursor.isNull(_cursorIndexOfExtension)) {
                _tmpExtension = null;
              } else {
                _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
              }
              final String _tmpEdition;
              if (_cursor.isNull(_cursorIndexOfEdition)) {
                _tmpEdition = null;
              } else {
                _tmpEdition = _cursor.getString(_cursorIndexOfEdition);
              }
              final String _tmpEditionShort;
              if (_cursor.isNull(_cursorIndexOfEditionShort)) {
                _tmpEditionShort = null;
              } else {
                _tmpEditionShort = _cursor.getString(_cursorIndexOfEditionShort);
              }
              final String _tmpAuthors;
              if (_cursor.isNull(_cursorIndexOfAuthors)) {
                _tmpAuthors = null;
              } else {
                _tmpAuthors = _cursor.getString(_cursorIndexOfAuthors);
              }
              final String _tmpIsbn;
              if (_cursor.isNull(_cursorIndexOfIsbn)) {
                _tmpIsbn = null;
              } else {
                _tmpIsbn = _cursor.getString(_cursorIndexOfIsbn);
              }
              final String _tmpShopUrl;
              if (_cursor.isNull(_cursorIndexOfShopUrl)) {
                _tmpShopUrl = null;
              } else {
                _tmpShopUrl = _cursor.getString(_cursorIndexOfShopUrl);
              }
              final boolean _tmpTrial;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfTrial);
              _tmpTrial = _tmp_3 != 0;
              final boolean _tmpToSale;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfToSale);
              _tmpToSale = _tmp_4 != 0;
              final boolean _tmpPod;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfPod);
              _tmpPod = _tmp_5 != 0;
              final long _tmpNumberOfPages;
              _tmpNumberOfPages = _cursor.getLong(_cursorIndexOfNumberOfPages);
              final Long _tmpPdfSize;
              if (_cursor.isNull(_cursorIndexOfPdfSize)) {
                _tmpPdfSize = null;
              } else {
                _tmpPdfSize = _cursor.getLong(_cursorIndexOfPdfSize);
              }
              final Long _tmpTrialPdfSize;
              if (_cursor.isNull(_cursorIndexOfTrialPdfSize)) {
                _tmpTrialPdfSize = null;
              } else {
                _tmpTrialPdfSize = _cursor.getLong(_cursorIndexOfTrialPdfSize);
              }
              final boolean _tmpPrintShop;
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfPrintShop);
              _tmpPrintShop = _tmp_6 != 0;
              final String _tmpPublisherName;
              if (_cursor.isNull(_cursorIndexOfPublisherName)) {
                _tmpPublisherName = null;
              } else {
                _tmpPublisherName = _cursor.getString(_cursorIndexOfPublisherName);
              }
              final String _tmpLanguage;
              if (_cursor.isNull(_cursorIndexOfLanguage)) {
                _tmpLanguage = null;
              } else {
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
              }
              final String _tmpSeries;
              if (_cursor.isNull(_cursorIndexOfSeries)) {
                _tmpSeries = null;
              } else {
                _tmpSeries = _cursor.getString(_cursorIndexOfSeries);
              }
              final DocumentKind _tmpType;
              final String _tmp_7;
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmp_7 = null;
              } else {
                _tmp_7 = _cursor.getString(_cursorIndexOfType);
              }
              _tmpType = converters.stringToKind(_tmp_7);
              final boolean _tmpIsFavorite;
              final int _tmp_8;
              _tmp_8 = _cursor.getInt(_cursorIndexOfIsFavorite);
              _tmpIsFavorite = _tmp_8 != 0;
              final LoadState _tmpCoverLoadingStatus;
              final String _tmp_9;
              if (_cursor.isNull(_cursorIndexOfCoverLoadingStatus)) {
                _tmp_9 = null;
              } else {
                _tmp_9 = _cursor.getString(_cursorIndexOfCoverLoadingStatus);
              }
              _tmpCoverLoadingStatus = converters.stringToState(_tmp_9);
              final ExtendedLoadingStatus _tmpLoadingStatus;
              final String _tmp_10;
              if (_cursor.isNull(_cursorIndexOfLoadingStatus)) {
                _tmp_10 = null;
              } else {
                _tmp_10 = _cursor.getString(_cursorIndexOfLoadingStatus);
              }
              _tmpLoadingStatus = converters.jsonToPayload(_tmp_10);
              final int _tmpLastPage;
              _tmpLastPage = _cursor.getInt(_cursorIndexOfLastPage);
              _tmpVersion = new VersionEntity(_tmpId,_tmpDocumentId,_tmpRevision,_tmpOwn,_tmpHasProduct,_tmpIsConcurrentOnly,_tmpTitle,_tmpTitleShort,_tmpSubtitle,_tmpDescription,_tmpExtension,_tmpEdition,_tmpEditionShort,_tmpAuthors,_tmpIsbn,_tmpShopUrl,_tmpTrial,_tmpToSale,_tmpPod,_tmpNumberOfPages,_tmpPdfSize,_tmpTrialPdfSize,_tmpPrintShop,_tmpPublisherName,_tmpLanguage,_tmpSeries,_tmpType,_tmpIsFavorite,_tmpCoverLoadingStatus,_tmpLoadingStatus,_tmpLastPage);
              final ArrayList<PageToVersionEntity> _tmpPagesCollection_1;
              final long _tmpKey_1;
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
              final ArrayList<PageToVersionEntity> _tmp_11 = _collectionPages.get(_tmpKey_1);
              // This fallback keeps the pages list non-null even if the id was missing from the
              // map.
              if (_tmp_11 == null) {
                _tmpPagesCollection_1 = new ArrayList<PageToVersionEntity>();
              } else {
                _tmpPagesCollection_1 = _tmp_11;
              }
              _result = new VersionWithPagesEntity(_tmpVersion,_tmpPagesCollection_1);
            } else {
              // When no version has this id, the method yields null instead of an empty wrapper.
              _result = null;
            }
            // This step comes after both the version and its pages are built, so the value is only
            // returned once the whole read has succeeded.
            database.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // The query object is released in finally because this is a one-shot read that is
            // never re-run.
            _statement.release();
          }
        } finally {
          database.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object getVersionsByDocumentId(final long documentId,
      final Continuation<? super List<VersionEntity>> p1) {
    final String _sql = "SELECT * FROM versions WHERE documentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, documentId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // This one-shot read runs without a transaction and can be cancelled through the signal
    // created above.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<VersionEntity>>() {
      @Override
      public List<VersionEntity> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "documentId");
          final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "revision");
          final int _cursorIndexOfOwn = CursorUtil.getColumnIndexOrThrow(_cursor, "own");
          final int _cursorIndexOfHasProduct = CursorUtil.getColumnIndexOrThrow(_cursor, "hasProduct");
          final int _cursorIndexOfConcurrentOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "concurrentOnly");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfTitleShort = CursorUtil.getColumnIndexOrThrow(_cursor, "titleShort");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
          final int _cursorIndexOfEdition = CursorUtil.getColumnIndexOrThrow(_cursor, "edition");
          final int _cursorIndexOfEditionShort = CursorUtil.getColumnIndexOrThrow(_cursor, "editionShort");
          final int _cursorIndexOfAuthors = CursorUtil.getColumnIndexOrThrow(_cursor, "authors");
          final int _cursorIndexOfIsbn = CursorUtil.getColumnIndexOrThrow(_cursor, "isbn");
          final int _cursorIndexOfShopUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "shopUrl");
          final int _cursorIndexOfTrial = CursorUtil.getColumnIndexOrThrow(_cursor, "trial");
          final int _cursorIndexOfToSale = CursorUtil.getColumnIndexOrThrow(_cursor, "toSale");
          final int _cursorIndexOfPod = CursorUtil.getColumnIndexOrThrow(_cursor, "pod");
          final int _cursorIndexOfNumberOfPages = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfPages");
          final int _cursorIndexOfPdfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "pdfSize");
          final int _cursorIndexOfTrialPdfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "trialPdfSize");
          final int _cursorIndexOfPrintShop = CursorUtil.getColumnIndexOrThrow(_cursor, "printShop");
          final int _cursorIndexOfPublisherName = CursorUtil.getColumnIndexOrThrow(_cursor, "publisherName");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfSeries = CursorUtil.getColumnIndexOrThrow(_cursor, "series");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfCoverLoadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "coverLoadingStatus");
          final int _cursorIndexOfLoadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "loadingStatus");
          final int _cursorIndexOfLastPage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPage");
          final List<VersionEntity> _result = new ArrayList<VersionEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final VersionEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpDocumentId;
            _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
            final int _tmpRevision;
            _tmpRevision = _cursor.getInt(_cursorIndexOfRevision);
            final boolean _tmpOwn;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfOwn);
            _tmpOwn = _tmp != 0;
            final boolean _tmpHasProduct;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHasProduct);
            _tmpHasProduct = _tmp_1 != 0;
            final boolean _tmpIsConcurrentOnly;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfConcurrentOnly);
            _tmpIsConcurrentOnly = _tmp_2 != 0;
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpTitleShort;
            if (_cursor.isNull(_cursorIndexOfTitleShort)) {
              _tmpTitleShort = null;
            } else {
              _tmpTitleShort = _cursor.getString(_cursorIndexOfTitleShort);
            }
            final String _tmpSubtitle;
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpExtension;
            if (_cursor.isNull(_cursorIndexOfExtension)) {
              _tmpExtension = null;
            } else {
              _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
            }
            final String _tmpEdition;
            if (_cursor.isNull(_cursorIndexOfEdition)) {
              _tmpEdition = null;
            } else {
              _tmpEdition = _cursor.getString(_cursorIndexOfEdition);
            }
            final String _tmpEditionShort;
            if (_cursor.isNull(_cursorIndexOfEditionShort)) {
              _tmpEditionShort = null;
            } else {
              _tmpEditionShort = _cursor.getString(_cursorIndexOfEditionShort);
            }
            final String _tmpAuthors;
            if (_cursor.isNull(_cursorIndexOfAuthors)) {
              _tmpAuthors = null;
            } else {
              _tmpAuthors = _cursor.getString(_cursorIndexOfAuthors);
            }
            final String _tmpIsbn;
            if (_cursor.isNull(_cursorIndexOfIsbn)) {
              _tmpIsbn = null;
            } else {
              _tmpIsbn = _cursor.getString(_cursorIndexOfIsbn);
            }
            final String _tmpShopUrl;
            if (_cursor.isNull(_cursorIndexOfShopUrl)) {
              _tmpShopUrl = null;
            } else {
              _tmpShopUrl = _cursor.getString(_cursorIndexOfShopUrl);
            }
            final boolean _tmpTrial;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfTrial);
            _tmpTrial = _tmp_3 != 0;
            final boolean _tmpToSale;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfToSale);
            _tmpToSale = _tmp_4 != 0;
            final boolean _tmpPod;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfPod);
            _tmpPod = _tmp_5 != 0;
            final long _tmpNumberOfPages;
            _tmpNumberOfPages = _cursor.getLong(_cursorIndexOfNumberOfPages);
            final Long _tmpPdfSize;
            if (_cursor.isNull(_cursorIndexOfPdfSize)) {
              _tmpPdfSize = null;
            } else {
              _tmpPdfSize = _cursor.getLong(_cursorIndexOfPdfSize);
            }
            final Long _tmpTrialPdfSize;
            if (_cursor.isNull(_cursorIndexOfTrialPdfSize)) {
              _tmpTrialPdfSize = null;
            } else {
              _tmpTrialPdfSize = _cursor.getLong(_cursorIndexOfTrialPdfSize);
            }
            final boolean _tmpPrintShop;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfPrintShop);
            _tmpPrintShop = _tmp_6 != 0;
            final String _tmpPublisherName;
            if (_cursor.isNull(_cursorIndexOfPublisherName)) {
              _tmpPublisherName = null;
            } else {
              _tmpPublisherName = _cursor.getString(_cursorIndexOfPublisherName);
            }
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpSeries;
            if (_cursor.isNull(_cursorIndexOfSeries)) {
              _tmpSeries = null;
            } else {
              _tmpSeries = _cursor.getString(_cursorIndexOfSeries);
            }
            final DocumentKind _tmpType;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfType);
            }
            _tmpType = converters.stringToKind(_tmp_7);
            final boolean _tmpIsFavorite;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp_8 != 0;
            final LoadState _tmpCoverLoadingStatus;
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfCoverLoadingStatus)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfCoverLoadingStatus);
            }
            _tmpCoverLoadingStatus = converters.stringToState(_tmp_9);
            final ExtendedLoadingStatus _tmpLoadingStatus;
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfLoadingStatus)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfLoadingStatus);
            }
            _tmpLoadingStatus = converters.jsonToPayload(_tmp_10);
            final int _tmpLastPage;
            _tmpLastPage = _cursor.getInt(_cursorIndexOfLastPage);
            _item = new VersionEntity(_tmpId,_tmpDocumentId,_tmpRevision,_tmpOwn,_tmpHasProduct,_tmpIsConcurrentOnly,_tmpTitle,_tmpTitleShort,_tmpSubtitle,_tmpDescription,_tmpExtension,_tmpEdition,_tmpEditionShort,_tmpAuthors,_tmpIsbn,_tmpShopUrl,_tmpTrial,_tmpToSale,_tmpPod,_tmpNumberOfPages,_tmpPdfSize,_tmpTrialPdfSize,_tmpPrintShop,_tmpPublisherName,_tmpLanguage,_tmpSeries,_tmpType,_tmpIsFavorite,_tmpCoverLoadingStatus,_tmpLoadingStatus,_tmpLastPage);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Unlike the flow methods, this one-shot read releases its query object as soon as the
          // cursor is closed.
          _cursor.close();
          _statement.release();
        }
      }
    }, p1);
  }

  @Override
  public Object getLatestVersionId(final long id, final Continuation<? super Long> p1) {
    final String _sql = "SELECT documentId FROM versions WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Long _result;
          // When no row has this id, the result is null, as it is when the stored documentId is
          // NULL.
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getLong(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, p1);
  }

  @Override
  public Object getDownloadedVersionsIds(final ExtendedLoadingStatus loadingStatus,
      final Continuation<? super List<Long>> p1) {
    // Rows are matched by exact equality of the stored JSON text, so statuses that are equal but
    // serialized differently would not match.
    final String _sql = "SELECT id FROM versions WHERE loadingStatus = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp = converters.payloadToJson(loadingStatus);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<Long>>() {
      @Override
      public List<Long> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Null ids are kept as null entries in the list rather than skipped.
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Long _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getLong(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, p1);
  }

  @Override
  public Flow<List<Long>> getAllVersionIds() {
    final String _sql = "SELECT id FROM versions";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(database, false, new String[] {"versions"}, new Callable<List<Long>>() {
      @Override
      public List<Long> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Long _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getLong(0);
            }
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
  public Flow<VersionEntity> getLatestVersion(final long id) {
    final String _sql = "SELECT * FROM versions WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return CoroutinesRoom.createFlow(database, false, new String[] {"versions"}, new Callable<VersionEntity>() {
      @Override
      public VersionEntity call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "documentId");
          final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "revision");
          final int _cursorIndexOfOwn = CursorUtil.getColumnIndexOrThrow(_cursor, "own");
          final int _cursorIndexOfHasProduct = CursorUtil.getColumnIndexOrThrow(_cursor, "hasProduct");
          final int _cursorIndexOfConcurrentOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "concurrentOnly");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfTitleShort = CursorUtil.getColumnIndexOrThrow(_cursor, "titleShort");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
          final int _cursorIndexOfEdition = CursorUtil.getColumnIndexOrThrow(_cursor, "edition");
          final int _cursorIndexOfEditionShort = CursorUtil.getColumnIndexOrThrow(_cursor, "editionShort");
          final int _cursorIndexOfAuthors = CursorUtil.getColumnIndexOrThrow(_cursor, "authors");
          final int _cursorIndexOfIsbn = CursorUtil.getColumnIndexOrThrow(_cursor, "isbn");
          final int _cursorIndexOfShopUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "shopUrl");
          final int _cursorIndexOfTrial = CursorUtil.getColumnIndexOrThrow(_cursor, "trial");
          final int _cursorIndexOfToSale = CursorUtil.getColumnIndexOrThrow(_cursor, "toSale");
          final int _cursorIndexOfPod = CursorUtil.getColumnIndexOrThrow(_cursor, "pod");
          final int _cursorIndexOfNumberOfPages = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfPages");
          final int _cursorIndexOfPdfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "pdfSize");
          final int _cursorIndexOfTrialPdfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "trialPdfSize");
          final int _cursorIndexOfPrintShop = CursorUtil.getColumnIndexOrThrow(_cursor, "printShop");
          final int _cursorIndexOfPublisherName = CursorUtil.getColumnIndexOrThrow(_cursor, "publisherName");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfSeries = CursorUtil.getColumnIndexOrThrow(_cursor, "series");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfCoverLoadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "coverLoadingStatus");
          final int _cursorIndexOfLoadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "loadingStatus");
          final int _cursorIndexOfLastPage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPage");
          final VersionEntity _result;
          // Only the first row is read, and the flow emits null whenever no version has this id,
          // including after the row is deleted.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpDocumentId;
            _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
            final int _tmpRevision;
            _tmpRevision = _cursor.getInt(_cursorIndexOfRevision);
            final boolean _tmpOwn;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfOwn);
            _tmpOwn = _tmp != 0;
            final boolean _tmpHasProduct;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHasProduct);
            _tmpHasProduct = _tmp_1 != 0;
            final boolean _tmpIsConcurrentOnly;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfConcurrentOnly);
            _tmpIsConcurrentOnly = _tmp_2 != 0;
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpTitleShort;
            if (_cursor.isNull(_cursorIndexOfTitleShort)) {
              _tmpTitleShort = null;
            } else {
              _tmpTitleShort = _cursor.getString(_cursorIndexOfTitleShort);
            }
            final String _tmpSubtitle;
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpExtension;
            if (_cursor.isNull(_cursorIndexOfExtension)) {
              _tmpExtension = null;
            } else {
              _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
            }
            final String _tmpEdition;
            if (_cursor.isNull(_cursorIndexOfEdition)) {
              _tmpEdition = null;
            } else {
              _tmpEdition = _cursor.getString(_cursorIndexOfEdition);
            }
            final String _tmpEditionShort;
            if (_cursor.isNull(_cursorIndexOfEditionShort)) {
              _tmpEditionShort = null;
            } else {
              _tmpEditionShort = _cursor.getString(_cursorIndexOfEditionShort);
            }
            final String _tmpAuthors;
            if (_cursor.isNull(_cursorIndexOfAuthors)) {
              _tmpAuthors = null;
            } else {
              _tmpAuthors = _cursor.getString(_cursorIndexOfAuthors);
            }
            final String _tmpIsbn;
            if (_cursor.isNull(_cursorIndexOfIsbn)) {
              _tmpIsbn = null;
            } else {
              _tmpIsbn = _cursor.getString(_cursorIndexOfIsbn);
            }
            final String _tmpShopUrl;
            if (_cursor.isNull(_cursorIndexOfShopUrl)) {
              _tmpShopUrl = null;
            } else {
              _tmpShopUrl = _cursor.getString(_cursorIndexOfShopUrl);
            }
            final boolean _tmpTrial;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfTrial);
            _tmpTrial = _tmp_3 != 0;
            final boolean _tmpToSale;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfToSale);
            _tmpToSale = _tmp_4 != 0;
            final boolean _tmpPod;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfPod);
            _tmpPod = _tmp_5 != 0;
            final long _tmpNumberOfPages;
            _tmpNumberOfPages = _cursor.getLong(_cursorIndexOfNumberOfPages);
            final Long _tmpPdfSize;
            if (_cursor.isNull(_cursorIndexOfPdfSize)) {
              _tmpPdfSize = null;
            } else {
              _tmpPdfSize = _cursor.getLong(_cursorIndexOfPdfSize);
            }
            final Long _tmpTrialPdfSize;
            if (_cursor.isNull(_cursorIndexOfTrialPdfSize)) {
              _tmpTrialPdfSize = null;
            } else {
              _tmpTrialPdfSize = _cursor.getLong(_cursorIndexOfTrialPdfSize);
            }
            final boolean _tmpPrintShop;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfPrintShop);
            _tmpPrintShop = _tmp_6 != 0;
            final String _tmpPublisherName;
            if (_cursor.isNull(_cursorIndexOfPublisherName)) {
              _tmpPublisherName = null;
            } else {
              _tmpPublisherName = _cursor.getString(_cursorIndexOfPublisherName);
            }
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpSeries;
            if (_cursor.isNull(_cursorIndexOfSeries)) {
              _tmpSeries = null;
            } else {
              _tmpSeries = _cursor.getString(_cursorIndexOfSeries);
            }
            final DocumentKind _tmpType;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfType);
            }
            _tmpType = converters.stringToKind(_tmp_7);
            final boolean _tmpIsFavorite;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp_8 != 0;
            final LoadState _tmpCoverLoadingStatus;
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfCoverLoadingStatus)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfCoverLoadingStatus);
            }
            _tmpCoverLoadingStatus = converters.stringToState(_tmp_9);
            final ExtendedLoadingStatus _tmpLoadingStatus;
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfLoadingStatus)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfLoadingStatus);
            }
            _tmpLoadingStatus = converters.jsonToPayload(_tmp_10);
            final int _tmpLastPage;
            _tmpLastPage = _cursor.getInt(_cursorIndexOfLastPage);
            _result = new VersionEntity(_tmpId,_tmpDocumentId,_tmpRevision,_tmpOwn,_tmpHasProduct,_tmpIsConcurrentOnly,_tmpTitle,_tmpTitleShort,_tmpSubtitle,_tmpDescription,_tmpExtension,_tmpEdition,_tmpEditionShort,_tmpAuthors,_tmpIsbn,_tmpShopUrl,_tmpTrial,_tmpToSale,_tmpPod,_tmpNumberOfPages,_tmpPdfSize,_tmpTrialPdfSize,_tmpPrintShop,_tmpPublisherName,_tmpLanguage,_tmpSeries,_tmpType,_tmpIsFavorite,_tmpCoverLoadingStatus,_tmpLoadingStatus,_tmpLastPage);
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

  @Override
  public Object deleteVersionWithIds(final List<Long> ids, final Continuation<? super Unit> p1) {
    // withTransaction runs the whole deleteVersionWithIds default body in one transaction. If any step
    // fails, the deletions made so far are rolled back together.
    return RoomDatabaseKt.withTransaction(database, (__cont) -> deleteVersionWithIdsInternal(ids, __cont), p1);
  }

  // Runs the interface's default implementation inside the transaction.
  private Object deleteVersionWithIdsInternal(final List<Long> ids, final Continuation p1) {
    return VersionsDao.DefaultImpls.deleteVersionWithIds(this, ids, p1);
  }

  @Override
  public Flow<VersionEntity> getNewerDownloadedVersion(final long id, final long documentId,
      final ExtendedLoadingStatus loadingStatus) {
    // The filter is strict and sorted ascending, so the result is the version with the smallest id
    // greater than the given one, within the same document and status. If there is none, the
    // result is null.
    final String _sql = "SELECT * FROM versions WHERE id > ? AND documentId = ? AND loadingStatus = ? ORDER BY id ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, documentId);
    _argIndex = 3;
    // The status is compared as JSON text. A null status binds NULL, and "loadingStatus = NULL" is
    // never true in SQL, so such a query matches no rows.
    final String _tmp = converters.payloadToJson(loadingStatus);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return CoroutinesRoom.createFlow(database, false, new String[] {"versions"}, new Callable<VersionEntity>() {
      @Override
      public VersionEntity call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "documentId");
          final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "revision");
          final int _cursorIndexOfOwn = CursorUtil.getColumnIndexOrThrow(_cursor, "own");
          final int _cursorIndexOfHasProduct = CursorUtil.getColumnIndexOrThrow(_cursor, "hasProduct");
          final int _cursorIndexOfConcurrentOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "concurrentOnly");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfTitleShort = CursorUtil.getColumnIndexOrThrow(_cursor, "titleShort");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
          final int _cursorIndexOfEdition = CursorUtil.getColumnIndexOrThrow(_cursor, "edition");
          final int _cursorIndexOfEditionShort = CursorUtil.getColumnIndexOrThrow(_cursor, "editionShort");
          final int _cursorIndexOfAuthors = CursorUtil.getColumnIndexOrThrow(_cursor, "authors");
          final int _cursorIndexOfIsbn = CursorUtil.getColumnIndexOrThrow(_cursor, "isbn");
          final int _cursorIndexOfShopUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "shopUrl");
          final int _cursorIndexOfTrial = CursorUtil.getColumnIndexOrThrow(_cursor, "trial");
          final int _cursorIndexOfToSale = CursorUtil.getColumnIndexOrThrow(_cursor, "toSale");
          final int _cursorIndexOfPod = CursorUtil.getColumnIndexOrThrow(_cursor, "pod");
          final int _cursorIndexOfNumberOfPages = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfPages");
          final int _cursorIndexOfPdfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "pdfSize");
          final int _cursorIndexOfTrialPdfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "trialPdfSize");
          final int _cursorIndexOfPrintShop = CursorUtil.getColumnIndexOrThrow(_cursor, "printShop");
          final int _cursorIndexOfPublisherName = CursorUtil.getColumnIndexOrThrow(_cursor, "publisherName");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfSeries = CursorUtil.getColumnIndexOrThrow(_cursor, "series");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfCoverLoadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "coverLoadingStatus");
          final int _cursorIndexOfLoadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "loadingStatus");
          final int _cursorIndexOfLastPage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPage");
          final VersionEntity _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpDocumentId;
            _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
            final int _tmpRevision;
            _tmpRevision = _cursor.getInt(_cursorIndexOfRevision);
            final boolean _tmpOwn;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfOwn);
            _tmpOwn = _tmp_1 != 0;
            final boolean _tmpHasProduct;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHasProduct);
            _tmpHasProduct = _tmp_2 != 0;
            final boolean _tmpIsConcurrentOnly;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfConcurrentOnly);
            _tmpIsConcurrentOnly = _tmp_3 != 0;
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpTitleShort;
            if (_cursor.isNull(_cursorIndexOfTitleShort)) {
              _tmpTitleShort = null;
            } else {
              _tmpTitleShort = _cursor.getString(_cursorIndexOfTitleShort);
            }
            final String _tmpSubtitle;
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpExtension;
            if (_cursor.isNull(_cursorIndexOfExtension)) {
              _tmpExtension = null;
            } else {
              _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
            }
            final String _tmpEdition;
            if (_cursor.isNull(_cursorIndexOfEdition)) {
              _tmpEdition = null;
            } else {
              _tmpEdition = _cursor.getString(_cursorIndexOfEdition);
            }
            final String _tmpEditionShort;
            if (_cursor.isNull(_cursorIndexOfEditionShort)) {
              _tmpEditionShort = null;
            } else {
              _tmpEditionShort = _cursor.getString(_cursorIndexOfEditionShort);
            }
            final String _tmpAuthors;
            if (_cursor.isNull(_cursorIndexOfAuthors)) {
              _tmpAuthors = null;
            } else {
              _tmpAuthors = _cursor.getString(_cursorIndexOfAuthors);
            }
            final String _tmpIsbn;
            if (_cursor.isNull(_cursorIndexOfIsbn)) {
              _tmpIsbn = null;
            } else {
              _tmpIsbn = _cursor.getString(_cursorIndexOfIsbn);
            }
            final String _tmpShopUrl;
            if (_cursor.isNull(_cursorIndexOfShopUrl)) {
              _tmpShopUrl = null;
            } else {
              _tmpShopUrl = _cursor.getString(_cursorIndexOfShopUrl);
            }
            final boolean _tmpTrial;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfTrial);
            _tmpTrial = _tmp_4 != 0;
            final boolean _tmpToSale;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfToSale);
            _tmpToSale = _tmp_5 != 0;
            final boolean _tmpPod;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfPod);
            _tmpPod = _tmp_6 != 0;
            final long _tmpNumberOfPages;
            _tmpNumberOfPages = _cursor.getLong(_cursorIndexOfNumberOfPages);
            final Long _tmpPdfSize;
            if (_cursor.isNull(_cursorIndexOfPdfSize)) {
              _tmpPdfSize = null;
            } else {
              _tmpPdfSize = _cursor.getLong(_cursorIndexOfPdfSize);
            }
            final Long _tmpTrialPdfSize;
            if (_cursor.isNull(_cursorIndexOfTrialPdfSize)) {
              _tmpTrialPdfSize = null;
            } else {
              _tmpTrialPdfSize = _cursor.getLong(_cursorIndexOfTrialPdfSize);
            }
            final boolean _tmpPrintShop;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfPrintShop);
            _tmpPrintShop = _tmp_7 != 0;
            final String _tmpPublisherName;
            if (_cursor.isNull(_cursorIndexOfPublisherName)) {
              _tmpPublisherName = null;
            } else {
              _tmpPublisherName = _cursor.getString(_cursorIndexOfPublisherName);
            }
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpSeries;
            if (_cursor.isNull(_cursorIndexOfSeries)) {
              _tmpSeries = null;
            } else {
              _tmpSeries = _cursor.getString(_cursorIndexOfSeries);
            }
            final DocumentKind _tmpType;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfType);
            }
            _tmpType = converters.stringToKind(_tmp_8);
            final boolean _tmpIsFavorite;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp_9 != 0;
            final LoadState _tmpCoverLoadingStatus;
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfCoverLoadingStatus)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfCoverLoadingStatus);
            }
            _tmpCoverLoadingStatus = converters.stringToState(_tmp_10);
            final ExtendedLoadingStatus _tmpLoadingStatus;
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfLoadingStatus)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfLoadingStatus);
            }
            _tmpLoadingStatus = converters.jsonToPayload(_tmp_11);
            final int _tmpLastPage;
            _tmpLastPage = _cursor.getInt(_cursorIndexOfLastPage);
            _result = new VersionEntity(_tmpId,_tmpDocumentId,_tmpRevision,_tmpOwn,_tmpHasProduct,_tmpIsConcurrentOnly,_tmpTitle,_tmpTitleShort,_tmpSubtitle,_tmpDescription,_tmpExtension,_tmpEdition,_tmpEditionShort,_tmpAuthors,_tmpIsbn,_tmpShopUrl,_tmpTrial,_tmpToSale,_tmpPod,_tmpNumberOfPages,_tmpPdfSize,_tmpTrialPdfSize,_tmpPrintShop,_tmpPublisherName,_tmpLanguage,_tmpSeries,_tmpType,_tmpIsFavorite,_tmpCoverLoadingStatus,_tmpLoadingStatus,_tmpLastPage);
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

  @Override
  public Flow<VersionEntity> getOlderDownloadedVersion(final long id, final long documentId,
      final ExtendedLoadingStatus loadingStatus) {
    // This mirrors the next-version query: it sorts descending with a strict less-than, returning
    // the closest lower id, or null if there is none.
    final String _sql = "SELECT * FROM versions WHERE id < ? AND documentId = ? AND loadingStatus = ? ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, documentId);
    _argIndex = 3;
    final String _tmp = converters.payloadToJson(loadingStatus);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return CoroutinesRoom.createFlow(database, false, new String[] {"versions"}, new Callable<VersionEntity>() {
      @Override
      public VersionEntity call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "documentId");
          final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "revision");
          final int _cursorIndexOfOwn = CursorUtil.getColumnIndexOrThrow(_cursor, "own");
          final int _cursorIndexOfHasProduct = CursorUtil.getColumnIndexOrThrow(_cursor, "hasProduct");
          final int _cursorIndexOfConcurrentOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "concurrentOnly");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfTitleShort = CursorUtil.getColumnIndexOrThrow(_cursor, "titleShort");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
          final int _cursorIndexOfEdition = CursorUtil.getColumnIndexOrThrow(_cursor, "edition");
          final int _cursorIndexOfEditionShort = CursorUtil.getColumnIndexOrThrow(_cursor, "editionShort");
          final int _cursorIndexOfAuthors = CursorUtil.getColumnIndexOrThrow(_cursor, "authors");
          final int _cursorIndexOfIsbn = CursorUtil.getColumnIndexOrThrow(_cursor, "isbn");
          final int _cursorIndexOfShopUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "shopUrl");
          final int _cursorIndexOfTrial = CursorUtil.getColumnIndexOrThrow(_cursor, "trial");
          final int _cursorIndexOfToSale = CursorUtil.getColumnIndexOrThrow(_cursor, "toSale");
          final int _cursorIndexOfPod = CursorUtil.getColumnIndexOrThrow(_cursor, "pod");
          final int _cursorIndexOfNumberOfPages = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfPages");
          final int _cursorIndexOfPdfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "pdfSize");
          final int _cursorIndexOfTrialPdfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "trialPdfSize");
          final int _cursorIndexOfPrintShop = CursorUtil.getColumnIndexOrThrow(_cursor, "printShop");
          final int _cursorIndexOfPublisherName = CursorUtil.getColumnIndexOrThrow(_cursor, "publisherName");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfSeries = CursorUtil.getColumnIndexOrThrow(_cursor, "series");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfCoverLoadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "coverLoadingStatus");
          final int _cursorIndexOfLoadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "loadingStatus");
          final int _cursorIndexOfLastPage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPage");
          final VersionEntity _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpDocumentId;
            _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
            final int _tmpRevision;
            _tmpRevision = _cursor.getInt(_cursorIndexOfRevision);
            final boolean _tmpOwn;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfOwn);
            _tmpOwn = _tmp_1 != 0;
            final boolean _tmpHasProduct;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHasProduct);
            _tmpHasProduct = _tmp_2 != 0;
            final boolean _tmpIsConcurrentOnly;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfConcurrentOnly);
            _tmpIsConcurrentOnly = _tmp_3 != 0;
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpTitleShort;
            if (_cursor.isNull(_cursorIndexOfTitleShort)) {
              _tmpTitleShort = null;
            } else {
              _tmpTitleShort = _cursor.getString(_cursorIndexOfTitleShort);
            }
            final String _tmpSubtitle;
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpExtension;
            if (_cursor.isNull(_cursorIndexOfExtension)) {
              _tmpExtension = null;
            } else {
              _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
            }
            final String _tmpEdition;
            if (_cursor.isNull(_cursorIndexOfEdition)) {
              _tmpEdition = null;
            } else {
              _tmpEdition = _cursor.getString(_cursorIndexOfEdition);
            }
            final String _tmpEditionShort;
            if (_cursor.isNull(_cursorIndexOfEditionShort)) {
              _tmpEditionShort = null;
            } else {
              _tmpEditionShort = _cursor.getString(_cursorIndexOfEditionShort);
            }
            final String _tmpAuthors;
            if (_cursor.isNull(_cursorIndexOfAuthors)) {
              _tmpAuthors = null;
            } else {
              _tmpAuthors = _cursor.getString(_cursorIndexOfAuthors);
            }
            final String _tmpIsbn;
            if (_cursor.isNull(_cursorIndexOfIsbn)) {
              _tmpIsbn = null;
            } else {
              _tmpIsbn = _cursor.getString(_cursorIndexOfIsbn);
            }
            final String _tmpShopUrl;
            if (_cursor.isNull(_cursorIndexOfShopUrl)) {
              _tmpShopUrl = null;
            } else {
              _tmpShopUrl = _cursor.getString(_cursorIndexOfShopUrl);
            }
            final boolean _tmpTrial;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfTrial);
            _tmpTrial = _tmp_4 != 0;
            final boolean _tmpToSale;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfToSale);
            _tmpToSale = _tmp_5 != 0;
            final boolean _tmpPod;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfPod);
            _tmpPod = _tmp_6 != 0;
            final long _tmpNumberOfPages;
            _tmpNumberOfPages = _cursor.getLong(_cursorIndexOfNumberOfPages);
            final Long _tmpPdfSize;
            if (_cursor.isNull(_cursorIndexOfPdfSize)) {
              _tmpPdfSize = null;
            } else {
              _tmpPdfSize = _cursor.getLong(_cursorIndexOfPdfSize);
            }
            final Long _tmpTrialPdfSize;
            if (_cursor.isNull(_cursorIndexOfTrialPdfSize)) {
              _tmpTrialPdfSize = null;
            } else {
              _tmpTrialPdfSize = _cursor.getLong(_cursorIndexOfTrialPdfSize);
            }
            final boolean _tmpPrintShop;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfPrintShop);
            _tmpPrintShop = _tmp_7 != 0;
            final String _tmpPublisherName;
            if (_cursor.isNull(_cursorIndexOfPublisherName)) {
              _tmpPublisherName = null;
            } else {
              _tmpPublisherName = _cursor.getString(_cursorIndexOfPublisherName);
            }
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpSeries;
            if (_cursor.isNull(_cursorIndexOfSeries)) {
              _tmpSeries = null;
            } else {
              _tmpSeries = _cursor.getString(_cursorIndexOfSeries);
            }
            final DocumentKind _tmpType;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfType);
            }
            _tmpType = converters.stringToKind(_tmp_8);
            final boolean _tmpIsFavorite;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp_9 != 0;
            final LoadState _tmpCoverLoadingStatus;
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfCoverLoadingStatus)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfCoverLoadingStatus);
            }
            _tmpCoverLoadingStatus = converters.stringToState(_tmp_10);
            final ExtendedLoadingStatus _tmpLoadingStatus;
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfLoadingStatus)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfLoadingStatus);
            }
            _tmpLoadingStatus = converters.jsonToPayload(_tmp_11);
            final int _tmpLastPage;
            _tmpLastPage = _cursor.getInt(_cursorIndexOfLastPage);
            _result = new VersionEntity(_tmpId,_tmpDocumentId,_tmpRevision,_tmpOwn,_tmpHasProduct,_tmpIsConcurrentOnly,_tmpTitle,_tmpTitleShort,_tmpSubtitle,_tmpDescription,_tmpExtension,_tmpEdition,_tmpEditionShort,_tmpAuthors,_tmpIsbn,_tmpShopUrl,_tmpTrial,_tmpToSale,_tmpPod,_tmpNumberOfPages,_tmpPdfSize,_tmpTrialPdfSize,_tmpPrintShop,_tmpPublisherName,_tmpLanguage,_tmpSeries,_tmpType,_tmpIsFavorite,_tmpCoverLoadingStatus,_tmpLoadingStatus,_tmpLastPage);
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

  @Override
  public Flow<ExtendedLoadingStatus> getDownloadStatus(final long id) {
    final String _sql = "SELECT loadingStatus FROM versions WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return CoroutinesRoom.createFlow(database, false, new String[] {"versions"}, new Callable<ExtendedLoadingStatus>() {
      @Override
      public ExtendedLoadingStatus call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final ExtendedLoadingStatus _result;
          // A missing row emits null. A stored NULL status is passed to jsonToPayload as null.
          if (_cursor.moveToFirst()) {
            final String _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(0);
            }
            _result = converters.jsonToPayload(_tmp);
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

  @Override
  public Flow<Integer> getVersionCount(final long documentId) {
    // COUNT always returns exactly one row, and zero when no versions match, so the null branches
    // here only cover an empty cursor.
    final String _sql = "SELECT COUNT(id) FROM versions WHERE documentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, documentId);
    return CoroutinesRoom.createFlow(database, false, new String[] {"versions"}, new Callable<Integer>() {
      @Override
      public Integer call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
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

  // Loads the page rows of every version key in the map; large maps are handled in batches of 999 keys.
  private void fillPageMap(
      final LongSparseArray<ArrayList<PageToVersionEntity>> map) {
    // An empty map returns without querying, so callers may pass a map with no keys.
    if (map.isEmpty()) {
      return;
    }
    // SQLite accepts at most 999 bound parameters in one statement by default, so key sets larger
    // than that are split into chunks of at most 999. For example, 2500 keys are queried as 999,
    // 999 and 502.
    if (map.size() > 999) {
      LongSparseArray<ArrayList<PageToVersionEntity>> tmpInnerMap = new LongSparseArray<ArrayList<PageToVersionEntity>>(999);
      int tmpCnt = 0;
      final int mapSize = map.size();
      for (int i = 0; i < mapSize; i++) {
        // Each chunk holds the same list objects as the outer map. Rows added while a chunk is
        // filled therefore end up in the caller's lists without being copied back.
        tmpInnerMap.put(map.keyAt(i), map.valueAt(i));
        // The counter is pre-incremented, so a chunk is flushed exactly when it holds 999 keys. A
        // fresh map is then started so the flushed keys are not queried again.
        if (++tmpCnt == 999) {
          fillPageMap(tmpInnerMap);
          tmpInnerMap = new LongSparseArray<ArrayList<PageToVersionEntity>>(999);
          tmpCnt = 0;
        }
      }
      // This sends the last partial chunk, such as the 502 keys in the 2500 example. When the key
      // count is an exact multiple of 999, nothing is left over and no extra query runs.
      if (tmpCnt > 0) {
        fillPageMap(tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `pageId`,`versionId`,`number`,`info` FROM `pageToVersion` WHERE `versionId` IN (");
    final int _inputSize = map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Only the version ids are bound, so the argument count equals the number of keys. For
    // example, 3 keys give "IN (?,?,?)" with arguments 1 to 3.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < map.size(); i++) {
      final long _item = map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "versionId");
      // If the result has no versionId column, the lists stay empty rather than failing.
      if (_itemKeyIndex == -1) {
        return;
      }
      // These fixed positions rely on the column order in the SELECT above. Reordering or adding
      // columns there without changing these values would read the wrong fields.
      final int _cursorIndexOfPageId = 0;
      final int _cursorIndexOfVersionId = 1;
      final int _cursorIndexOfNumber = 2;
      final int _cursorIndexOfInfo = 3;
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        final ArrayList<PageToVersionEntity> _tmpRelation = map.get(_tmpKey);
        // A row is only kept when its versionId is a key in the map. Rows for other versions are
        // skipped, and each matching row is appended to the list already stored under that key.
        if (_tmpRelation != null) {
          final PageToVersionEntity _item_1;
          final long _tmpPageId;
          _tmpPageId = _cursor.getLong(_cursorIndexOfPageId);
          final long _tmpVersionId;
          _tmpVersionId = _cursor.getLong(_cursorIndexOfVersionId);
          final int _tmpNumber;
          _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
          final PageInfo _tmpInfo;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfInfo)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfInfo);
          }
          _tmpInfo = converters.jsonToPageInfo(_tmp);
          _item_1 = new PageToVersionEntity(_tmpPageId,_tmpVersionId,_tmpNumber,_tmpInfo);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * No extra type converter classes are required by this DAO.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
