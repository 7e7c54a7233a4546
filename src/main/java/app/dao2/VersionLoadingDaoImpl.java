/*
 * Stores and reads per-version loading progress rows in the versionsLoading table and joins them
 * with their rows in the versions table. Single-row reads, the insert and the single delete each
 * run one statement inside a transaction and finish through a suspending Continuation. The list
 * reads run in two passes. The first pass collects versionIds from the loading rows, a helper then
 * fills those ids from versions, and the second pass pairs each loading row with its version.
 * Update and bulk delete hand off to the interface's default bodies in DefaultImpls.
 */
package app.dao2;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.collection.LongSparseArray;
import androidx.room.CoroutinesRoom;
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
import app.entity.DocumentKind;
import app.entity.VersionEntity;
import app.entity.VersionLoadingEntity;
import app.entity.VersionWithLoadingInfoEntity;

import annotations.converters.EnumConverters;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every suspending method returns whatever CoroutinesRoom or RoomDatabaseKt returns for the given
 * Continuation, and the result arrives through that Continuation. The list methods build a fresh
 * ArrayList on each call.
 */
public final class VersionLoadingDaoImpl implements VersionsLoadingDao {
    /**
     * This one converter instance serves every method here. It maps the versions columns type,
     * coverLoadingStatus and loadingStatus between stored strings and DocumentKind, LoadState and
     * ExtendedLoadingStatus. It also turns the getVersions filter argument into its stored string.
     */
    private final EnumConverters __converters = new EnumConverters();

    private final RoomDatabase __db;

    /**
     * Binds a VersionLoadingEntity into the nine-column INSERT OR REPLACE below. Only
     * insertLoadingInfo uses it.
     */
    private final EntityInsertionAdapter<VersionLoadingEntity> __insertionAdapterOfVersionLoadingEntity;

    /**
     * Holds the single-row DELETE keyed by versionId. deleteLoadingInfo acquires it and must
     * release it after each use.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteOne;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * All three statements are only built here, bound to the given database. Their SQL text is
     * produced through createQuery when the statement is acquired.
     */
    public VersionLoadingDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfVersionLoadingEntity = new EntityInsertionAdapter<VersionLoadingEntity>(__db) {
            @Override
            public String createQuery() {
                // The OR REPLACE clause means an insert that clashes with an existing row on a
                // unique or primary key replaces that row instead of failing.
                return "INSERT OR REPLACE INTO `versionsLoading` (`versionId`,`isDataLoaded`,`isIndexLoaded`,`pagesLoaded`,`pagesTotal`,`mediaLoaded`,`mediaTotal`,`postSyncInProgress`,`number`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VersionLoadingEntity value) {
                // The bind positions 1 to 9 must follow the column list in the query text exactly,
                // so a new column needs both a name in the query and a bind here.
                statement.bindLong(1, value.getVersionId());
                // SQLite has no boolean type, so each flag is stored as 1 or 0. The readers turn
                // any nonzero value back into true.
                final int _tmp = value.isDataLoaded() ? 1 : 0;
                statement.bindLong(2, _tmp);
                final int _tmp_1 = value.isIndexLoaded() ? 1 : 0;
                statement.bindLong(3, _tmp_1);
                statement.bindLong(4, value.getPagesLoaded());
                statement.bindLong(5, value.getPagesTotal());
                statement.bindLong(6, value.getMediaLoaded());
                statement.bindLong(7, value.getMediaTotal());
                final int _tmp_2 = value.getPostSyncInProgress() ? 1 : 0;
                statement.bindLong(8, _tmp_2);
                statement.bindLong(9, value.getNumber());
            }
        };
        this.__preparedStmtOfDeleteOne = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // A versionId with no matching row deletes nothing and raises no error.
                final String _query = "DELETE FROM versionsLoading WHERE versionId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Has no WHERE clause, so running it empties the whole table.
                final String _query = "DELETE FROM versionsLoading";
                return _query;
            }
        };
    }

    /**
     * Fills a map whose keys are version ids and whose values start as null placeholders, putting
     * in each id the VersionEntity read from the versions table. Ids with no versions row keep
     * their null value, and callers pass that null on as the pair's version.
     */
    private void __fetchRelationshipversionsAsappMemoryVersionEntity(
            final LongSparseArray<VersionEntity> _map) {
        // With no keys there is nothing to query. Returning here also avoids building an IN ()
        // list with no placeholders.
        if (_map.isEmpty()) {
            return;
        }
        // Too many keys for one query: load them in batches of at most MAX_BIND_PARAMETER_CNT
        if (_map.size() > 999) {
            // Each inner map gets only keys with null values, so the recursive call sees at most
            // MAX_BIND_PARAMETER_CNT keys and takes the single-query path below. With a limit of
            // 999, 2500 keys are loaded as batches of 999, 999 and 502.
            LongSparseArray<VersionEntity> _tmpInnerMap = new LongSparseArray<VersionEntity>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    __fetchRelationshipversionsAsappMemoryVersionEntity(_tmpInnerMap);
                    // The recursive call filled only the inner map, so putAll copies the loaded
                    // entities back onto the same keys in the caller's map.
                    _map.putAll(_tmpInnerMap);
                    // A new inner map is started for each batch, so keys already loaded are not
                    // queried again.
                    _tmpInnerMap = new LongSparseArray<VersionEntity>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    _tmpIndex = 0;
                }
            }
            // Loads the last, partly filled batch. When the key count is an exact multiple of the
            // batch size, _tmpIndex is zero here and nothing extra runs.
            if (_tmpIndex > 0) {
                __fetchRelationshipversionsAsappMemoryVersionEntity(_tmpInnerMap);
                _map.putAll(_tmpInnerMap);
            }
            return;
        }
        // Builds one IN (?,?,...) query with one placeholder per key. For three keys the text ends
        // in IN (?,?,?).
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT `id`,`documentId`,`revision`,`own`,`hasProduct`,`concurrentOnly`,`title`,`titleShort`,`subtitle`,`description`,`extension`,`edition`,`editionShort`,`authors`,`isbn`,`shopUrl`,`trial`,`toSale`,`pod`,`numberOfPages`,`pdfSize`,`trialPdfSize`,`printShop`,`publisherName`,`language`,`series`,`type`,`isFavorite`,`coverLoadingStatus`,`loadingStatus`,`lastPage` FROM `versions` WHERE `id` IN (");
        final int _inputSize = _map.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Only the keys are bound, so the argument count equals the key count. Binding starts at
        // index 1, because SQLite bind indexes start at 1.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (int i = 0; i < _map.size(); i++) {
            final long _item = _map.keyAt(i);
            _stmt.bindLong(_argIndex, _item);
            _argIndex++;
        }
        // No cancellation signal is passed. The list readers run this inside the transaction they
        // opened, so it reads the same state as their own cursor.
        final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
            // With no id column there is no way to match rows to keys. The method then returns,
            // and every key stays mapped to null.
            if (_itemKeyIndex == -1) {
                return;
            }
            // These positions are hard-wired to the order of the SELECT column list above.
            // Reordering or inserting a column in that list needs every index from here to 30
            // moved to match.
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfDocumentId = 1;
            final int _cursorIndexOfRevision = 2;
            final int _cursorIndexOfOwn = 3;
            final int _cursorIndexOfHasProduct = 4;
            final int _cursorIndexOfConcurrentOnly = 5;
            final int _cursorIndexOfTitle = 6;
            final int _cursorIndexOfTitleShort = 7;
            final int _cursorIndexOfSubtitle = 8;
            final int _cursorIndexOfDescription = 9;
            final int _cursorIndexOfExtension = 10;
            final int _cursorIndexOfEdition = 11;
            final int _cursorIndexOfEditionShort = 12;
            final int _cursorIndexOfAuthors = 13;
            final int _cursorIndexOfIsbn = 14;
            final int _cursorIndexOfShopUrl = 15;
            final int _cursorIndexOfTrial = 16;
            final int _cursorIndexOfToSale = 17;
            final int _cursorIndexOfPod = 18;
            final int _cursorIndexOfNumberOfPages = 19;
            final int _cursorIndexOfPdfSize = 20;
            final int _cursorIndexOfTrialPdfSize = 21;
            final int _cursorIndexOfPrintShop = 22;
            final int _cursorIndexOfPublisherName = 23;
            final int _cursorIndexOfLanguage = 24;
            final int _cursorIndexOfSeries = 25;
            final int _cursorIndexOfType = 26;
            final int _cursorIndexOfIsFavorite = 27;
            final int _cursorIndexOfCoverLoadingStatus = 28;
            final int _cursorIndexOfLoadingStatus = 29;
            final int _cursorIndexOfLastPage = 30;
            while (_cursor.moveToNext()) {
                final long _tmpKey = _cursor.getLong(_itemKeyIndex);
                // Skips any row whose id is not among the requested keys. The IN filter should
                // already exclude such rows.
                if (_map.containsKey(_tmpKey)) {
                    final long _tmpId;
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    final long _tmpDocumentId;
                    _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
                    final int _tmpRevision;
                    _tmpRevision = _cursor.getInt(_cursorIndexOfRevision);
                    final boolean _tmpOwn;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfOwn);
                    // Integer flags become booleans by the same nonzero rule used when writing: 0
                    // is false and any other value is true.
                    _tmpOwn = _tmp != 0;
                    final boolean _tmpHasProduct;
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfHasProduct);
                    _tmpHasProduct = _tmp_1 != 0;
                    final boolean _tmpConcurrentOnly;
                    final int _tmp_2;
                    _tmp_2 = _cursor.getInt(_cursorIndexOfConcurrentOnly);
                    _tmpConcurrentOnly = _tmp_2 != 0;
                    final String _tmpTitle;
                    // Text columns that may be NULL are checked first, so a NULL becomes a Java
                    // null rather than whatever getString would return.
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
                    // The two size columns are nullable, so they are read into boxed Long values
                    // that can hold null. numberOfPages above is a primitive long and is read
                    // without a null check.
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
                    // The stored string, possibly null, goes to the converter, which decides the
                    // resulting DocumentKind. The same pattern is used below for the cover and
                    // loading statuses.
                    _tmpType = __converters.stringToKind(_tmp_7);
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
                    _tmpCoverLoadingStatus = __converters.stringToState(_tmp_9);
                    final ExtendedLoadingStatus _tmpLoadingStatus;
                    final String _tmp_10;
                    if (_cursor.isNull(_cursorIndexOfLoadingStatus)) {
                        _tmp_10 = null;
                    } else {
                        _tmp_10 = _cursor.getString(_cursorIndexOfLoadingStatus);
                    }
                    // loadingStatus is read back with jsonToPayload, the read direction of the
                    // converter. getVersions uses payloadToJson to build its filter from the same
                    // column.
                    _tmpLoadingStatus = __converters.jsonToPayload(_tmp_10);
                    final int _tmpLastPage;
                    _tmpLastPage = _cursor.getInt(_cursorIndexOfLastPage);
                    final VersionEntity _item_1 = new VersionEntity(_tmpId,_tmpDocumentId,_tmpRevision,_tmpOwn,_tmpHasProduct,_tmpConcurrentOnly,_tmpTitle,_tmpTitleShort,_tmpSubtitle,_tmpDescription,_tmpExtension,_tmpEdition,_tmpEditionShort,_tmpAuthors,_tmpIsbn,_tmpShopUrl,_tmpTrial,_tmpToSale,_tmpPod,_tmpNumberOfPages,_tmpPdfSize,_tmpTrialPdfSize,_tmpPrintShop,_tmpPublisherName,_tmpLanguage,_tmpSeries,_tmpType,_tmpIsFavorite,_tmpCoverLoadingStatus,_tmpLoadingStatus,_tmpLastPage);
                    // Overwrites the null placeholder for this id. If two rows ever carried the
                    // same id, the later one would win.
                    _map.put(_tmpKey, _item_1);
                }
            }
        } finally {
            // The cursor is closed even if a row fails to convert. The RoomSQLiteQuery acquired
            // above is not released in this method.
            _cursor.close();
        }
    }

    /**
     * Returns an empty list, because the converter used here is created directly in a field.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    // Runs the interface's default deletion; called inside a transaction
    private Object deleteLoadingInfosByIdsDefault(final long[] versionIds, final Continuation __cont) {
        // Runs the interface's default deletion body with this DAO as its receiver.
        // deleteLoadingInfosByIds calls this only from inside withTransaction.
        return VersionsLoadingDao.DefaultImpls.deleteLoadingInfosByIds(VersionLoadingDaoImpl.this, versionIds, __cont);
    }

    @Override
    public Object getLoadingInfo(final long versionId,
            final Continuation<? super VersionLoadingEntity> $completion) {
        // Selects by name with SELECT *, so the readers below look up each column index by name
        // and throw if a column is missing.
        final String _sql = "SELECT * FROM versionsLoading WHERE versionId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, versionId);
        // The signal is handed to CoroutinesRoom.execute and lets a cancelled coroutine stop the
        // query. It is not passed to the DBUtil.query call below.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // The false argument means this read is not run inside a Room transaction.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<VersionLoadingEntity>() {
            @Override
            public VersionLoadingEntity call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "versionId");
                    final int _cursorIndexOfIsDataLoaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDataLoaded");
                    final int _cursorIndexOfIsIndexLoaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isIndexLoaded");
                    final int _cursorIndexOfPagesLoaded = CursorUtil.getColumnIndexOrThrow(_cursor, "pagesLoaded");
                    final int _cursorIndexOfPagesTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "pagesTotal");
                    final int _cursorIndexOfMediaLoaded = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLoaded");
                    final int _cursorIndexOfMediaTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaTotal");
                    final int _cursorIndexOfPostSyncInProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "postSyncInProgress");
                    final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
                    final VersionLoadingEntity _result;
                    // Only the first row is read. When no row has the versionId, the result is
                    // null.
                    if (_cursor.moveToFirst()) {
                        final long _tmpVersionId;
                        _tmpVersionId = _cursor.getLong(_cursorIndexOfVersionId);
                        final boolean _tmpIsDataLoaded;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsDataLoaded);
                        _tmpIsDataLoaded = _tmp != 0;
                        final boolean _tmpIsIndexLoaded;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsIndexLoaded);
                        _tmpIsIndexLoaded = _tmp_1 != 0;
                        final int _tmpPagesLoaded;
                        _tmpPagesLoaded = _cursor.getInt(_cursorIndexOfPagesLoaded);
                        final int _tmpPagesTotal;
                        _tmpPagesTotal = _cursor.getInt(_cursorIndexOfPagesTotal);
                        final int _tmpMediaLoaded;
                        _tmpMediaLoaded = _cursor.getInt(_cursorIndexOfMediaLoaded);
                        final int _tmpMediaTotal;
                        _tmpMediaTotal = _cursor.getInt(_cursorIndexOfMediaTotal);
                        final boolean _tmpPostSyncInProgress;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfPostSyncInProgress);
                        _tmpPostSyncInProgress = _tmp_2 != 0;
                        final int _tmpNumber;
                        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
                        _result = new VersionLoadingEntity(_tmpVersionId,_tmpIsDataLoaded,_tmpIsIndexLoaded,_tmpPagesLoaded,_tmpPagesTotal,_tmpMediaLoaded,_tmpMediaTotal,_tmpPostSyncInProgress,_tmpNumber);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The statement is released after the read completes, so every call acquires
                    // its own bound copy.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    @Override
    public Object updateLoadingInfo(final long versionId, final Boolean isDataLoaded,
            final Boolean isIndexLoaded, final Integer pagesLoaded, final Integer pagesTotal,
            final Integer mediaLoaded, final Integer mediaTotal, final Boolean postSyncInProgress,
            final Continuation<? super Unit> $completion) {
        // Hands every argument, including the nullable Boolean and Integer values, to the
        // interface's default body with this DAO as its receiver. Unlike deleteLoadingInfosByIds,
        // this method does not wrap the call in withTransaction here.
        return VersionsLoadingDao.DefaultImpls.updateLoadingInfo(VersionLoadingDaoImpl.this, versionId, isDataLoaded, isIndexLoaded, pagesLoaded, pagesTotal, mediaLoaded, mediaTotal, postSyncInProgress, $completion);
    }

    @Override
    public Object getVersions(final ExtendedLoadingStatus loadingStatus,
            final Continuation<? super List<VersionWithLoadingInfoEntity>> $completion) {
        // The inner join keeps only loading rows whose version matches the given loadingStatus.
        // The outer select then narrows the result to the nine versionsLoading columns in a fixed
        // order, which the reader below addresses as positions 0 to 8.
        final String _sql = "SELECT `versionId`, `isDataLoaded`, `isIndexLoaded`, `pagesLoaded`, `pagesTotal`, `mediaLoaded`, `mediaTotal`, `postSyncInProgress`, `number` FROM (SELECT * FROM versionsLoading INNER JOIN versions ON versionsLoading.versionId = versions.id WHERE loadingStatus = ?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The filter is compared against the stored form of the status. If the converter yields
        // null, NULL is bound, and since = NULL is never true in SQL, no rows match.
        final String _tmp = __converters.payloadToJson(loadingStatus);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, _tmp);
        }
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // The true argument asks for a transactional run. The explicit transaction below then
        // keeps both passes and the relationship load on one consistent view.
        return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<VersionWithLoadingInfoEntity>>() {
            @Override
            public List<VersionWithLoadingInfoEntity> call() throws Exception {
                // Without this transaction, a write between reading the loading rows and loading
                // their versions could pair a loading row with a missing or changed version.
                __db.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
                    try {
                        final LongSparseArray<VersionEntity> _longSparseArray = new LongSparseArray<VersionEntity>();
                        while (_cursor.moveToNext()) {
                            // Pass one only collects version ids from column 0. Rows that repeat
                            // an id collapse into one key, so each version is fetched once.
                            final long _tmpKey = _cursor.getLong(0);
                            _longSparseArray.put(_tmpKey, null);
                        }
                        // Rewinds to before the first row, so the second moveToNext loop starts
                        // again at row 0.
                        _cursor.moveToPosition(-1);
                        __fetchRelationshipversionsAsappMemoryVersionEntity(_longSparseArray);
                        // Rows and output entries are one to one, so the cursor count is the final
                        // list size.
                        final List<VersionWithLoadingInfoEntity> _result = new ArrayList<VersionWithLoadingInfoEntity>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final VersionLoadingEntity _item;
                            final long _tmpVersionId;
                            // Positions 0 to 8 follow the outer SELECT list in the query text,
                            // from versionId to number.
                            _tmpVersionId = _cursor.getLong(0);
                            final boolean _tmpIsDataLoaded;
                            final int _tmp;
                            _tmp = _cursor.getInt(1);
                            _tmpIsDataLoaded = _tmp != 0;
                            final boolean _tmpIsIndexLoaded;
                            final int _tmp_1;
                            _tmp_1 = _cursor.getInt(2);
                            _tmpIsIndexLoaded = _tmp_1 != 0;
                            final int _tmpPagesLoaded;
                            _tmpPagesLoaded = _cursor.getInt(3);
                            final int _tmpPagesTotal;
                            _tmpPagesTotal = _cursor.getInt(4);
                            final int _tmpMediaLoaded;
                            _tmpMediaLoaded = _cursor.getInt(5);
                            final int _tmpMediaTotal;
                            _tmpMediaTotal = _cursor.getInt(6);
                            final boolean _tmpPostSyncInProgress;
                            final int _tmp_2;
                            _tmp_2 = _cursor.getInt(7);
                            _tmpPostSyncInProgress = _tmp_2 != 0;
                            final int _tmpNumber;
                            _tmpNumber = _cursor.getInt(8);
                            _item = new VersionLoadingEntity(_tmpVersionId,_tmpIsDataLoaded,_tmpIsIndexLoaded,_tmpPagesLoaded,_tmpPagesTotal,_tmpMediaLoaded,_tmpMediaTotal,_tmpPostSyncInProgress,_tmpNumber);
                            final VersionEntity _tmpVersion;
                            final long _tmpKey_1;
                            _tmpKey_1 = _cursor.getLong(0);
                            // Yields null when no versions row had this id, and that null becomes
                            // the pair's version.
                            _tmpVersion = _longSparseArray.get(_tmpKey_1);
                            final VersionWithLoadingInfoEntity _item_1 = new VersionWithLoadingInfoEntity(_item,_tmpVersion);
                            _result.add(_item_1);
                        }
                        // Marks the read transaction as successful so endTransaction below commits
                        // rather than rolls back. No data is changed either way.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                        _statement.release();
                    }
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object getVersionCount(final Continuation<? super Integer> $completion) {
        // Returns the largest number column value, not a row count. With rows numbered 1, 2 and 5,
        // the result is 5.
        final String _sql = "SELECT MAX(number) FROM versionsLoading";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        // MAX over an empty table still returns one row holding NULL. That NULL
                        // arrives here, so an empty table produces a null result.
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
                    _statement.release();
                }
            }
        }, $completion);
    }

    @Override
    public Object deleteLoadingInfosByIds(final long[] versionIds,
            final Continuation<? super Unit> $completion) {
        // Every delete done by the default body runs in one transaction, so either all requested
        // rows go or none do if it fails.
        return RoomDatabaseKt.withTransaction(__db, (__cont) -> {
            return VersionLoadingDaoImpl.this.deleteLoadingInfosByIdsDefault(versionIds, __cont);
        },$completion);
    }

    @Override
    public Object deleteLoadingInfo(final long versionId,
            final Continuation<? super Unit> $completion) {
        // The true argument asks for a transactional run of the single-row delete.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOne.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, versionId);
                __db.beginTransaction();
                try {
                    // Runs the bound DELETE. A versionId that matches no row deletes zero rows and
                    // still commits.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    // Releasing in finally returns the shared statement even when the delete
                    // throws, so later calls can acquire it.
                    __preparedStmtOfDeleteOne.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object insertLoadingInfo(final VersionLoadingEntity entity,
            final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // Binds and runs the INSERT OR REPLACE, so a row that clashes on a key is
                    // overwritten rather than causing a failure.
                    __insertionAdapterOfVersionLoadingEntity.insert(entity);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Flow<List<VersionWithLoadingInfoEntity>> observeVersions() {
        // Returns all loading rows ordered by number, each paired with its version through the
        // same two-pass load used in getVersions.
        final String _sql = "SELECT * FROM versionsLoading ORDER BY number";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The flow watches both tables. A write to either versions or versionsLoading makes it
        // re-run this callable and emit a fresh list.
        return CoroutinesRoom.createFlow(__db, true, new String[]{"versions",
            "versionsLoading"}, new Callable<List<VersionWithLoadingInfoEntity>>() {
            @Override
            public List<VersionWithLoadingInfoEntity> call() throws Exception {
                // The loading rows and their versions are read in one transaction, so each emitted
                // list reflects one consistent state.
                __db.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
                    try {
                        final int _cursorIndexOfVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "versionId");
                        final int _cursorIndexOfIsDataLoaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDataLoaded");
                        final int _cursorIndexOfIsIndexLoaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isIndexLoaded");
                        final int _cursorIndexOfPagesLoaded = CursorUtil.getColumnIndexOrThrow(_cursor, "pagesLoaded");
                        final int _cursorIndexOfPagesTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "pagesTotal");
                        final int _cursorIndexOfMediaLoaded = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLoaded");
                        final int _cursorIndexOfMediaTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaTotal");
                        final int _cursorIndexOfPostSyncInProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "postSyncInProgress");
                        final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
                        final LongSparseArray<VersionEntity> _longSparseArray = new LongSparseArray<VersionEntity>();
                        while (_cursor.moveToNext()) {
                            final long _tmpKey = _cursor.getLong(_cursorIndexOfVersionId);
                            _longSparseArray.put(_tmpKey, null);
                        }
                        // Rewinds after collecting ids, so the pairing loop reads every row again
                        // from the start.
                        _cursor.moveToPosition(-1);
                        __fetchRelationshipversionsAsappMemoryVersionEntity(_longSparseArray);
                        final List<VersionWithLoadingInfoEntity> _result = new ArrayList<VersionWithLoadingInfoEntity>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final VersionLoadingEntity _item;
                            final long _tmpVersionId;
                            _tmpVersionId = _cursor.getLong(_cursorIndexOfVersionId);
                            final boolean _tmpIsDataLoaded;
                            final int _tmp;
                            _tmp = _cursor.getInt(_cursorIndexOfIsDataLoaded);
                            _tmpIsDataLoaded = _tmp != 0;
                            final boolean _tmpIsIndexLoaded;
                            final int _tmp_1;
                            _tmp_1 = _cursor.getInt(_cursorIndexOfIsIndexLoaded);
                            _tmpIsIndexLoaded = _tmp_1 != 0;
                            final int _tmpPagesLoaded;
                            _tmpPagesLoaded = _cursor.getInt(_cursorIndexOfPagesLoaded);
                            final int _tmpPagesTotal;
                            _tmpPagesTotal = _cursor.getInt(_cursorIndexOfPagesTotal);
                            final int _tmpMediaLoaded;
                            _tmpMediaLoaded = _cursor.getInt(_cursorIndexOfMediaLoaded);
                            final int _tmpMediaTotal;
                            _tmpMediaTotal = _cursor.getInt(_cursorIndexOfMediaTotal);
                            final boolean _tmpPostSyncInProgress;
                            final int _tmp_2;
                            _tmp_2 = _cursor.getInt(_cursorIndexOfPostSyncInProgress);
                            _tmpPostSyncInProgress = _tmp_2 != 0;
                            final int _tmpNumber;
                            _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
                            _item = new VersionLoadingEntity(_tmpVersionId,_tmpIsDataLoaded,_tmpIsIndexLoaded,_tmpPagesLoaded,_tmpPagesTotal,_tmpMediaLoaded,_tmpMediaTotal,_tmpPostSyncInProgress,_tmpNumber);
                            final VersionEntity _tmpVersion;
                            final long _tmpKey_1;
                            _tmpKey_1 = _cursor.getLong(_cursorIndexOfVersionId);
                            // An id with no versions row maps to null, and that null goes into the
                            // pair unchanged.
                            _tmpVersion = _longSparseArray.get(_tmpKey_1);
                            final VersionWithLoadingInfoEntity _item_1 = new VersionWithLoadingInfoEntity(_item,_tmpVersion);
                            _result.add(_item_1);
                        }
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        // Only the cursor is closed on each run. The same bound statement is run
                        // again on the next emission.
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            // The query is shared by every emission of the flow, so it is released only here
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
