/*
 * Stores and reads categories, their links to documents, and the versions of those documents in a
 * Room SQLite database. Categories fall into two groups by whether remoteId is NULL, and most
 * queries and deletes filter on that column. Writes are suspending calls through
 * CoroutinesRoom.execute, and each wraps its statement in begin, set-successful and end
 * transaction calls, so a failing statement rolls back. Reads either run once with a cancellation
 * signal or return a Flow that re-runs its query whenever a listed table changes. The document
 * query reads parent rows first, then fills per-document version and link lists through the two
 * batched loaders before it builds its results.
 */
package app.dao2;

import android.database.Cursor;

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

import annotations.converters.EnumConverters;

import app.entity.CategoryEntity;
import app.entity.CategoryLink;
import app.entity.CategoryNameToDocumentIdRelation;
import app.entity.DocumentEntity;
import app.entity.DocumentWithVersionsAndCategoriesEntity;
import app.entity.VersionEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements CategoriesDao over one RoomDatabase. The constructor builds every adapter and shared
 * statement once, and every call on this instance reuses them.
 */
public final class CategoryDaoImpl implements CategoriesDao {
    private final RoomDatabase database;
    /**
     * Turns stored text columns into the kind, state and payload values that the DocumentEntity
     * and VersionEntity constructors take.
     */
    private final EnumConverters converters = new EnumConverters();
    /**
     * Writes categories with INSERT OR REPLACE; both insertCategories and
     * insertCategoriesReturningIds use it.
     */
    private final EntityInsertionAdapter<CategoryEntity> categoryInsertionAdapter;
    /**
     * Writes category-document link rows and skips conflicting rows instead of failing the batch.
     */
    private final EntityInsertionAdapter<CategoryLink> categoryDocumentInsertionAdapter;
    private final EntityDeletionOrUpdateAdapter<CategoryEntity> categoryUpdateAdapter;
    /**
     * Shared compiled statements: each acquire must be paired with a release, which the callers do
     * in a finally block, so the next call can reuse the compiled statement.
     */
    private final SharedSQLiteStatement updateCategoryNameStatement;
    private final SharedSQLiteStatement deleteLocalCategoriesStatement;
    private final SharedSQLiteStatement deleteCategoryLinksStatement;

    public CategoryDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.categoryInsertionAdapter = new EntityInsertionAdapter<CategoryEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an entity built with id 0 is stored
                // with a NULL id rather than 0; for an INTEGER PRIMARY KEY column SQLite then
                // picks a fresh key. Any other id replaces the row that already holds that id.
                return "INSERT OR REPLACE INTO `categories` (`id`,`remoteId`,`orderliness`,`name`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, CategoryEntity categoryEntity) {
                // Placeholders are 1-based and follow the column list: id, remoteId, orderliness,
                // name. A nullable remoteId or name is bound as SQL NULL.
                supportSQLiteStatement.bindLong(1, categoryEntity.getId());
                if (categoryEntity.getRemoteId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindLong(2, categoryEntity.getRemoteId());
                }
                supportSQLiteStatement.bindLong(3, categoryEntity.getOrderliness());
                if (categoryEntity.getName() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, categoryEntity.getName());
                }
            }
        };
        this.categoryDocumentInsertionAdapter = new EntityInsertionAdapter<CategoryLink>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR IGNORE drops a link that breaks a constraint, for example one already stored
                // under a unique key, and the rest of the array still goes in.
                return "INSERT OR IGNORE INTO `categoriesToDocuments` (`categoryId`,`documentId`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, CategoryLink categoryLink) {
                supportSQLiteStatement.bindLong(1, categoryLink.getCategoryId());
                supportSQLiteStatement.bindLong(2, categoryLink.getDocumentId());
            }
        };
        this.categoryUpdateAdapter = new EntityDeletionOrUpdateAdapter<CategoryEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // The id is bound twice: position 1 sets the new value and position 5 selects the
                // row, so the entity's id is written back over itself. OR REPLACE settles a
                // uniqueness clash by deleting the other row that conflicts.
                return "UPDATE OR REPLACE `categories` SET `id` = ?,`remoteId` = ?,`orderliness` = ?,`name` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, CategoryEntity categoryEntity) {
                supportSQLiteStatement.bindLong(1, categoryEntity.getId());
                if (categoryEntity.getRemoteId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindLong(2, categoryEntity.getRemoteId());
                }
                supportSQLiteStatement.bindLong(3, categoryEntity.getOrderliness());
                if (categoryEntity.getName() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, categoryEntity.getName());
                }
                supportSQLiteStatement.bindLong(5, categoryEntity.getId());
            }
        };
        this.updateCategoryNameStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Parameter 1 is the new name and parameter 2 the category id; updateCategoryName
                // binds both.
                return "UPDATE categories SET name = ? WHERE id = ?";
            }
        };
        this.deleteLocalCategoriesStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Removes only categories whose remoteId is NULL; rows that carry a remoteId stay.
                return "DELETE FROM categories WHERE remoteId is NULL";
            }
        };
        this.deleteCategoryLinksStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Removes every link of one document, whatever its category.
                return "DELETE FROM categoriesToDocuments WHERE documentId = ?";
            }
        };
    }

    /**
     * Fills, in place, the lists stored as values of linksByDocument with the link rows of each
     * key's document. Callers put one empty list per document id before calling. The method only
     * appends to lists already present and never adds keys. It returns rows for every category of
     * those documents, not only for one category.
     */
    void loadCategoryLinks(LongSparseArray<ArrayList<CategoryLink>> linksByDocument) {
        if (linksByDocument.isEmpty()) {
            return;
        }
        // With more than 999 keys the work is split, so each IN list stays within 999 bound
        // parameters, the long-standing default SQLite cap on host parameters. For 2500 keys the
        // loop recurses with batches of 999, 999 and then 502 keys, and each batch takes the else
        // branch. The batches hold the caller's own list objects, so the results still land in
        // linksByDocument.
        if (linksByDocument.size() > 999) {
            // split into batches of at most 999 keys
            LongSparseArray<ArrayList<CategoryLink>> batch = new LongSparseArray<>(999);
            int size = linksByDocument.size();
            int count = 0;
            for (int i = 0; i < size; i++) {
                batch.put(linksByDocument.keyAt(i), linksByDocument.valueAt(i));
                count++;
                if (count == 999) {
                    loadCategoryLinks(batch);
                    // Starts a fresh map for each batch, because the previous map was just handed
                    // to the recursive call.
                    batch = new LongSparseArray<>(999);
                    count = 0;
                }
            }
            // Sends the last partial batch; count is 0 here only when the key total is an exact
            // multiple of 999.
            if (count > 0) {
                loadCategoryLinks(batch);
            }
        } else {
            StringBuilder builder = StringUtil.newStringBuilder();
            builder.append("SELECT `categoryId`,`documentId` FROM `categoriesToDocuments` WHERE `documentId` IN (");
            int size = linksByDocument.size();
            // Appends one placeholder per key, comma separated, so the count matches the size
            // passed to acquire.
            StringUtil.appendPlaceholders(builder, size);
            builder.append(")");
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), size);
            int argIndex = 1;
            // Binding starts at index 1 and binds one key per slot, in LongSparseArray's ascending
            // key order.
            for (int i = 0; i < linksByDocument.size(); i++) {
                query.bindLong(argIndex, linksByDocument.keyAt(i));
                argIndex++;
            }
            Cursor cursor = DBUtil.query(this.database, query, false, null);
            try {
                int documentIdIndex = CursorUtil.getColumnIndex(cursor, "documentId");
                // If the result has no documentId column, no row can be matched to a key, so the
                // lists stay as they were; the finally block still closes the cursor.
                if (documentIdIndex == -1) {
                    return;
                }
                while (cursor.moveToNext()) {
                    // A row whose document id is not a key is skipped. Columns 0 and 1 are read by
                    // position, which matches the SELECT order categoryId, documentId.
                    ArrayList<CategoryLink> links = linksByDocument.get(cursor.getLong(documentIdIndex));
                    if (links != null) {
                        links.add(new CategoryLink(cursor.getLong(0), cursor.getLong(1)));
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Does the same batched, in-place fill as loadCategoryLinks, but with VersionEntity rows for
     * each document id key. Each row is mapped by column position, so the SELECT list and the
     * VersionEntity constructor argument order must change together.
     */
    void loadVersions(LongSparseArray<ArrayList<VersionEntity>> versionsByDocument) {
        if (versionsByDocument.isEmpty()) {
            return;
        }
        // Splits the keys into groups of at most 999, as loadCategoryLinks does, so each recursive
        // call runs a single query.
        if (versionsByDocument.size() > 999) {
            // split into batches of at most 999 keys
            LongSparseArray<ArrayList<VersionEntity>> batch = new LongSparseArray<>(999);
            int size = versionsByDocument.size();
            int count = 0;
            for (int i = 0; i < size; i++) {
                batch.put(versionsByDocument.keyAt(i), versionsByDocument.valueAt(i));
                count++;
                if (count == 999) {
                    loadVersions(batch);
                    batch = new LongSparseArray<>(999);
                    count = 0;
                }
            }
            if (count > 0) {
                loadVersions(batch);
            }
        } else {
            StringBuilder builder = StringUtil.newStringBuilder();
            // The column order here sets the positions 0 to 30 that the mapping below reads;
            // adding or moving a column shifts every later index.
            builder.append("SELECT `id`,`documentId`,`revision`,`own`,`hasProduct`,`concurrentOnly`,`title`,`titleShort`,`subtitle`,`description`,`extension`,`edition`,`editionShort`,`authors`,`isbn`,`shopUrl`,`trial`,`toSale`,`pod`,`numberOfPages`,`pdfSize`,`trialPdfSize`,`printShop`,`publisherName`,`language`,`series`,`type`,`isFavorite`,`coverLoadingStatus`,`loadingStatus`,`lastPage` FROM `versions` WHERE `documentId` IN (");
            int size = versionsByDocument.size();
            StringUtil.appendPlaceholders(builder, size);
            builder.append(")");
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), size);
            int argIndex = 1;
            for (int i = 0; i < versionsByDocument.size(); i++) {
                query.bindLong(argIndex, versionsByDocument.keyAt(i));
                argIndex++;
            }
            Cursor cursor = DBUtil.query(this.database, query, false, null);
            try {
                // The documentId index is looked up by name, but the remaining columns are read by
                // their fixed position in the SELECT.
                int documentIdIndex = CursorUtil.getColumnIndex(cursor, "documentId");
                if (documentIdIndex == -1) {
                    return;
                }
                while (cursor.moveToNext()) {
                    ArrayList<VersionEntity> versions = versionsByDocument.get(cursor.getLong(documentIdIndex));
                    if (versions != null) {
                        // Positions 0 to 21 follow the SELECT list. An integer flag is true for
                        // any non-zero value, so both 1 and -1 give true.
                        long id = cursor.getLong(0);
                        long documentId = cursor.getLong(1);
                        int revision = cursor.getInt(2);
                        boolean own = cursor.getInt(3) != 0;
                        boolean hasProduct = cursor.getInt(4) != 0;
                        boolean concurrentOnly = cursor.getInt(5) != 0;
                        // Text columns are checked with isNull first, so SQL NULL becomes Java
                        // null rather than a string.
                        String title = cursor.isNull(6) ? null : cursor.getString(6);
                        String titleShort = cursor.isNull(7) ? null : cursor.getString(7);
                        String subtitle = cursor.isNull(8) ? null : cursor.getString(8);
                        String description = cursor.isNull(9) ? null : cursor.getString(9);
                        String extension = cursor.isNull(10) ? null : cursor.getString(10);
                        String edition = cursor.isNull(11) ? null : cursor.getString(11);
                        String editionShort = cursor.isNull(12) ? null : cursor.getString(12);
                        String authors = cursor.isNull(13) ? null : cursor.getString(13);
                        String isbn = cursor.isNull(14) ? null : cursor.getString(14);
                        String shopUrl = cursor.isNull(15) ? null : cursor.getString(15);
                        boolean trial = cursor.getInt(16) != 0;
                        boolean toSale = cursor.getInt(17) != 0;
                        boolean pod = cursor.getInt(18) != 0;
                        long numberOfPages = cursor.getLong(19);
                        // pdfSize (column 20) and trialPdfSize (column 21) stay null when their
                        // column is NULL; they are assigned in the reverse order of their
                        // declarations, but each reads its own column.
                        Long trialPdfSize = null;
                        Long pdfSize = cursor.isNull(20) ? null : Long.valueOf(cursor.getLong(20));
                        if (!cursor.isNull(21)) {
                            trialPdfSize = Long.valueOf(cursor.getLong(21));
                        }
                        // Columns 22 to 30 hold, in order: the printShop flag, publisherName,
                        // language, series, type through stringToKind, the isFavorite flag,
                        // coverLoadingStatus through stringToState, loadingStatus through
                        // jsonToPayload, and lastPage as an int.
                        VersionEntity versionEntity = new VersionEntity(id, documentId, revision, own, hasProduct, concurrentOnly, title, titleShort, subtitle, description, extension, edition, editionShort, authors, isbn, shopUrl, trial, toSale, pod, numberOfPages, pdfSize, trialPdfSize, cursor.getInt(22) != 0, cursor.isNull(23) ? null : cursor.getString(23), cursor.isNull(24) ? null : cursor.getString(24), cursor.isNull(25) ? null : cursor.getString(25), this.converters.stringToKind(cursor.isNull(26) ? null : cursor.getString(26)), cursor.getInt(27) != 0, this.converters.stringToState(cursor.isNull(28) ? null : cursor.getString(28)), this.converters.jsonToPayload(cursor.isNull(29) ? null : cursor.getString(29)), cursor.getInt(30));
                        versions.add(versionEntity);
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Returns an empty list, so no converter classes need to be supplied from outside for this
     * DAO.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Hands off to the default body held in CategoriesDao.DefaultImpls, passing this instance and
     * the continuation of the surrounding transaction.
     */
    private Object saveUserCategoriesInternal(long documentId, List categoryIds, Continuation continuation) {
        return CategoriesDao.DefaultImpls.saveUserCategories(this, documentId, categoryIds, continuation);
    }

    /**
     * Emits the ids of NULL-remoteId categories linked to the given document. The query is bound
     * once and reused for every emission, so it is released in finalize, when the Callable is
     * collected, and not after each call.
     */
    @Override
    public Flow<List<Long>> getCategoryIds(long documentId) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT categoryId FROM categoriesToDocuments INNER JOIN categories ON categoriesToDocuments.categoryId = categories.id WHERE documentId = ? AND remoteId IS NULL", 1);
        query.bindLong(1, documentId);
        // The flow re-runs call() when either listed table is written, because the join reads
        // both.
        return CoroutinesRoom.createFlow(this.database, false, new String[]{"categoriesToDocuments", "categories"}, new Callable<List<Long>>() {
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<Long> call() {
                Cursor cursor = DBUtil.query(CategoryDaoImpl.this.database, query, false, null);
                try {
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // A null category id would show up as a null entry in the list rather than
                        // being skipped.
                        arrayList.add(cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Runs the default body inside withTransaction, so all its reads and writes commit together,
     * or roll back together if the body throws or is cancelled.
     */
    @Override
    public Object saveUserCategories(final long documentId, final List<Long> categoryIds, Continuation<? super Unit> continuation) {
        return RoomDatabaseKt.withTransaction(this.database, transactionContinuation -> saveUserCategoriesInternal(documentId, categoryIds, transactionContinuation), continuation);
    }

    /**
     * Lists every category. ORDER BY remoteId is NULL sorts on a 0/1 value: rows with a remoteId
     * (0) come first and rows without one (1) follow, each group ordered by orderliness. For the
     * rows (remoteId 9, order 2), (NULL, order 1) and (remoteId 4, order 1), the result is
     * remoteId 4, then remoteId 9, then the NULL row.
     */
    @Override
    public Flow<List<CategoryEntity>> getAllCategories() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM categories ORDER BY remoteId is NULL, orderliness", 0);
        return CoroutinesRoom.createFlow(this.database, false, new String[]{"categories"}, new Callable<List<CategoryEntity>>() {
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<CategoryEntity> call() {
                Cursor cursor = DBUtil.query(CategoryDaoImpl.this.database, query, false, null);
                try {
                    // Column positions are looked up by name because the query uses SELECT *; a
                    // missing column throws instead of reading the wrong one.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int remoteIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remoteId");
                    int orderlinessIndex = CursorUtil.getColumnIndexOrThrow(cursor, "orderliness");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // remoteId stays null for SQL NULL instead of turning into 0, and name is
                        // handled the same way.
                        Long remoteId = null;
                        long id = cursor.getLong(idIndex);
                        if (!cursor.isNull(remoteIdIndex)) {
                            remoteId = Long.valueOf(cursor.getLong(remoteIdIndex));
                        }
                        arrayList.add(new CategoryEntity(id, remoteId, cursor.getInt(orderlinessIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex)));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Emits each document linked to categoryId, together with all its versions and all its
     * category links, not only the link to categoryId. The outer SELECT names the document columns
     * in a fixed order that the code below reads by position. The flow also watches the versions
     * table, because version rows are part of each result.
     */
    @Override
    public Flow<List<DocumentWithVersionsAndCategoriesEntity>> getDocumentCategories(long categoryId) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `id`, `revision`, `orderliness`, `hasProduct`, `notificationTime`, `title`, `titleShort`, `publisherName`, `description`, `authors`, `isbn`, `type`, `language`, `series`, `subtitle`, `extension`, `archive`, `archiveName`, `shopUrl`, `singleCover`, `coverLoadingStatus` FROM (SELECT * FROM categoriesToDocuments INNER JOIN documents ON categoriesToDocuments.documentId = documents.id WHERE categoryId = ?)", 1);
        query.bindLong(1, categoryId);
        return CoroutinesRoom.createFlow(this.database, true, new String[]{"versions", "categoriesToDocuments", "documents"}, new Callable<List<DocumentWithVersionsAndCategoriesEntity>>() {
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<DocumentWithVersionsAndCategoriesEntity> call() {
                // Reading inside a transaction makes the parent rows and both child loads see one
                // consistent database state.
                CategoryDaoImpl.this.database.beginTransaction();
                try {
                    Cursor cursor = DBUtil.query(CategoryDaoImpl.this.database, query, true, null);
                    try {
                        LongSparseArray versionsByDocument = new LongSparseArray();
                        LongSparseArray linksByDocument = new LongSparseArray();
                        // First pass: each document id from column 0 becomes a key with an empty
                        // list in both maps; an id seen again keeps the list it already has.
                        while (cursor.moveToNext()) {
                            long versionsKey = cursor.getLong(0);
                            if (((ArrayList) versionsByDocument.get(versionsKey)) == null) {
                                versionsByDocument.put(versionsKey, new ArrayList());
                            }
                            long linksKey = cursor.getLong(0);
                            if (((ArrayList) linksByDocument.get(linksKey)) == null) {
                                linksByDocument.put(linksKey, new ArrayList());
                            }
                        }
                        // Rewinds to before the first row so the second pass can read every row
                        // again once the child lists are filled.
                        cursor.moveToPosition(-1);
                        // Both loaders append into the lists created above, so those lists must
                        // exist before the second pass reads them.
                        CategoryDaoImpl.this.loadVersions(versionsByDocument);
                        CategoryDaoImpl.this.loadCategoryLinks(linksByDocument);
                        // The second pass builds one result per cursor row, so a document that
                        // appears on several rows gets several results that share the same list
                        // objects.
                        ArrayList arrayList = new ArrayList(cursor.getCount());
                        while (cursor.moveToNext()) {
                            // Document columns 0 to 20 are read by position in the order of the
                            // outer SELECT; type and coverLoadingStatus pass through the
                            // converters.
                            long id = cursor.getLong(0);
                            int revision = cursor.getInt(1);
                            int orderliness = cursor.getInt(2);
                            boolean hasProduct = cursor.getInt(3) != 0;
                            Long notificationTime = cursor.isNull(4) ? null : Long.valueOf(cursor.getLong(4));
                            String title = cursor.isNull(5) ? null : cursor.getString(5);
                            String titleShort = cursor.isNull(6) ? null : cursor.getString(6);
                            String publisherName = cursor.isNull(7) ? null : cursor.getString(7);
                            String description = cursor.isNull(8) ? null : cursor.getString(8);
                            String authors = cursor.isNull(9) ? null : cursor.getString(9);
                            String isbn = cursor.isNull(10) ? null : cursor.getString(10);
                            DocumentEntity documentEntity = new DocumentEntity(id, revision, orderliness, hasProduct, notificationTime, title, titleShort, publisherName, description, authors, isbn, CategoryDaoImpl.this.converters.stringToKind(cursor.isNull(11) ? null : cursor.getString(11)), cursor.isNull(12) ? null : cursor.getString(12), cursor.isNull(13) ? null : cursor.getString(13), cursor.isNull(14) ? null : cursor.getString(14), cursor.isNull(15) ? null : cursor.getString(15), cursor.getInt(16) != 0, cursor.isNull(17) ? null : cursor.getString(17), cursor.isNull(18) ? null : cursor.getString(18), cursor.getInt(19) != 0, CategoryDaoImpl.this.converters.stringToState(cursor.isNull(20) ? null : cursor.getString(20)));
                            // The first pass added every key, so these lookups find a list; the
                            // fallback to a new empty list still keeps the result non-null.
                            ArrayList versions = (ArrayList) versionsByDocument.get(cursor.getLong(0));
                            if (versions == null) {
                                versions = new ArrayList();
                            }
                            ArrayList links = (ArrayList) linksByDocument.get(cursor.getLong(0));
                            if (links == null) {
                                links = new ArrayList();
                            }
                            arrayList.add(new DocumentWithVersionsAndCategoriesEntity(documentEntity, versions, links));
                        }
                        // Success is marked only after every row is built, so an exception during
                        // mapping ends the transaction without committing; endTransaction runs in
                        // the outer finally after the cursor closes.
                        CategoryDaoImpl.this.database.setTransactionSuccessful();
                        return arrayList;
                    } finally {
                        cursor.close();
                    }
                } finally {
                    CategoryDaoImpl.this.database.endTransaction();
                }
            }
        });
    }

    /**
     * Emits the category with this id, or null when there is none, and again after each change to
     * the categories table; only the first row is read.
     */
    @Override
    public Flow<CategoryEntity> getCategory(long id) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM categories WHERE id = ?", 1);
        query.bindLong(1, id);
        return CoroutinesRoom.createFlow(this.database, false, new String[]{"categories"}, new Callable<CategoryEntity>() {
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public CategoryEntity call() {
                CategoryEntity categoryEntity;
                Cursor cursor = DBUtil.query(CategoryDaoImpl.this.database, query, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int remoteIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remoteId");
                    int orderlinessIndex = CursorUtil.getColumnIndexOrThrow(cursor, "orderliness");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    if (cursor.moveToFirst()) {
                        Long remoteId = null;
                        long categoryId = cursor.getLong(idIndex);
                        if (!cursor.isNull(remoteIdIndex)) {
                            remoteId = Long.valueOf(cursor.getLong(remoteIdIndex));
                        }
                        categoryEntity = new CategoryEntity(categoryId, remoteId, cursor.getInt(orderlinessIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex));
                    } else {
                        categoryEntity = null;
                    }
                    return categoryEntity;
                } finally {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Pairs each NULL-remoteId category name with the id of each linked document, ordered by
     * orderliness. The LEFT JOIN keeps a category with no links as a single row whose documentId
     * is null, while a category with three links gives three rows with the same name.
     */
    @Override
    public Flow<List<CategoryNameToDocumentIdRelation>> getCategoryLinks() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT categories.name, categoriesToDocuments.documentId FROM categories LEFT JOIN categoriesToDocuments ON categories.id = categoriesToDocuments.categoryId WHERE categories.remoteId IS NULL ORDER BY categories.orderliness", 0);
        return CoroutinesRoom.createFlow(this.database, false, new String[]{"categories", "categoriesToDocuments"}, new Callable<List<CategoryNameToDocumentIdRelation>>() {
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<CategoryNameToDocumentIdRelation> call() {
                Cursor cursor = DBUtil.query(CategoryDaoImpl.this.database, query, false, null);
                try {
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Long documentId = null;
                        String name = cursor.isNull(0) ? null : cursor.getString(0);
                        if (!cursor.isNull(1)) {
                            documentId = Long.valueOf(cursor.getLong(1));
                        }
                        arrayList.add(new CategoryNameToDocumentIdRelation(name, documentId));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Deletes every link row of the document, for any category, and leaves the categories
     * themselves in place. The shared statement is released in finally after endTransaction, so it
     * is returned for reuse even when the delete fails.
     */
    @Override
    public Object deleteUserCategories(final long documentId, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement statement = CategoryDaoImpl.this.deleteCategoryLinksStatement.acquire();
                statement.bindLong(1, documentId);
                CategoryDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    CategoryDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CategoryDaoImpl.this.database.endTransaction();
                    CategoryDaoImpl.this.deleteCategoryLinksStatement.release(statement);
                }
            }
        }, continuation);
    }

    /**
     * Emits the categories that carry a remoteId, ordered by orderliness, and re-runs on each
     * change to the categories table.
     */
    @Override
    public Flow<List<CategoryEntity>> getUserCategories() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM categories WHERE remoteId is NOT NULL ORDER BY orderliness", 0);
        return CoroutinesRoom.createFlow(this.database, false, new String[]{"categories"}, new Callable<List<CategoryEntity>>() {
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<CategoryEntity> call() {
                Cursor cursor = DBUtil.query(CategoryDaoImpl.this.database, query, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int remoteIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remoteId");
                    int orderlinessIndex = CursorUtil.getColumnIndexOrThrow(cursor, "orderliness");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Long remoteId = null;
                        long id = cursor.getLong(idIndex);
                        if (!cursor.isNull(remoteIdIndex)) {
                            remoteId = Long.valueOf(cursor.getLong(remoteIdIndex));
                        }
                        arrayList.add(new CategoryEntity(id, remoteId, cursor.getInt(orderlinessIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex)));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Deletes categories by local id, with one IN placeholder per array element. The statement is
     * compiled on each call because its placeholder count depends on the array length. An empty
     * array yields IN (), which SQLite accepts and which matches nothing.
     */
    @Override
    public Object deleteCategoriesByIds(final long[] ids, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                StringBuilder builder = StringUtil.newStringBuilder();
                builder.append("DELETE FROM categories WHERE id IN (");
                StringUtil.appendPlaceholders(builder, ids.length);
                builder.append(")");
                SupportSQLiteStatement statement = CategoryDaoImpl.this.database.compileStatement(builder.toString());
                int i = 1;
                for (long id : ids) {
                    statement.bindLong(i, id);
                    i++;
                }
                // The statement is bound before the transaction starts; if executeUpdateDelete
                // throws, setTransactionSuccessful is skipped and endTransaction rolls the delete
                // back.
                CategoryDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    CategoryDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CategoryDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Keeps the remote-backed categories whose remoteId is listed and deletes the other
     * remote-backed ones; rows with a NULL remoteId are never touched. For remoteIds {5, 7} and
     * rows with remoteId 5, 6, 7 and NULL, only the row with 6 is removed. An empty array makes
     * NOT IN () true for every row, so then every row that has a remoteId is deleted.
     */
    @Override
    public Object deleteDocumentCategories(final long[] remoteIds, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                StringBuilder builder = StringUtil.newStringBuilder();
                builder.append("DELETE FROM categories WHERE remoteId is NOT NULL AND remoteId NOT IN (");
                StringUtil.appendPlaceholders(builder, remoteIds.length);
                builder.append(")");
                SupportSQLiteStatement statement = CategoryDaoImpl.this.database.compileStatement(builder.toString());
                int i = 1;
                for (long remoteId : remoteIds) {
                    statement.bindLong(i, remoteId);
                    i++;
                }
                CategoryDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    CategoryDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CategoryDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Deletes only the categories with a NULL remoteId, through the shared statement; rows with a
     * remoteId stay.
     */
    @Override
    public Object deleteAllCategories(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement statement = CategoryDaoImpl.this.deleteLocalCategoriesStatement.acquire();
                CategoryDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    CategoryDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CategoryDaoImpl.this.database.endTransaction();
                    CategoryDaoImpl.this.deleteLocalCategoriesStatement.release(statement);
                }
            }
        }, continuation);
    }

    /**
     * Returns the ids of versions whose own is greater than 0 and whose document is linked to a
     * remote-backed category with the given name. A null name binds NULL, and name = NULL matches
     * no row, so the result is empty. A version appears once for each matching category its
     * document is linked to.
     */
    @Override
    public Object findIdsByName(String name, Continuation<? super List<Long>> continuation) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT versions.id FROM categories INNER JOIN categoriesToDocuments ON categories.id = categoriesToDocuments.categoryId INNER JOIN versions ON categoriesToDocuments.documentId = versions.documentId WHERE categories.name = ? AND categories.remoteId IS NOT NULL AND versions.own > 0", 1);
        if (name == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, name);
        }
        // This is a one-shot read, so the query is released in finally after the cursor closes,
        // unlike the Flow queries, which release theirs in finalize.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<List<Long>>() {
            @Override
            public List<Long> call() {
                Cursor cursor = DBUtil.query(CategoryDaoImpl.this.database, query, false, null);
                try {
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    /**
     * Returns the largest orderliness among NULL-remoteId categories, not a row count. For
     * orderliness values 0, 3 and 1 it returns 3.
     */
    @Override
    public Object countCategories(Continuation<? super Integer> continuation) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT MAX(orderliness) FROM categories WHERE remoteId is NULL", 0);
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<Integer>() {
            @Override
            public Integer call() {
                Cursor cursor = DBUtil.query(CategoryDaoImpl.this.database, query, false, null);
                try {
                    Integer num = null;
                    // MAX over no rows still returns one row holding NULL, so the isNull check is
                    // what makes the result null when no local category exists.
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        num = Integer.valueOf(cursor.getInt(0));
                    }
                    return num;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    /**
     * Inserts all links in one transaction, so either every row that is not ignored commits or, on
     * an error, none does.
     */
    @Override
    public Object insertCategoryLinks(final CategoryLink[] links, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                CategoryDaoImpl.this.database.beginTransaction();
                try {
                    CategoryDaoImpl.this.categoryDocumentInsertionAdapter.insert(links);
                    CategoryDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CategoryDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Deletes links by category id: every link row whose categoryId is in the array, with one
     * placeholder per element.
     */
    @Override
    public Object deleteLinksForDocuments(final long[] categoryIds, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                StringBuilder builder = StringUtil.newStringBuilder();
                builder.append("DELETE FROM categoriesToDocuments WHERE categoryId IN (");
                StringUtil.appendPlaceholders(builder, categoryIds.length);
                builder.append(")");
                SupportSQLiteStatement statement = CategoryDaoImpl.this.database.compileStatement(builder.toString());
                int i = 1;
                for (long categoryId : categoryIds) {
                    statement.bindLong(i, categoryId);
                    i++;
                }
                CategoryDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    CategoryDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CategoryDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Sets the name of the category with this id, and a null name stores SQL NULL. An id that
     * matches no row changes nothing and raises no error.
     */
    @Override
    public Object updateCategoryName(final long id, final String name, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement statement = CategoryDaoImpl.this.updateCategoryNameStatement.acquire();
                String newName = name;
                if (newName == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, newName);
                }
                statement.bindLong(2, id);
                CategoryDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    CategoryDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CategoryDaoImpl.this.database.endTransaction();
                    CategoryDaoImpl.this.updateCategoryNameStatement.release(statement);
                }
            }
        }, continuation);
    }

    /**
     * Runs the batch in one transaction, so a failure part-way through rolls back every row this
     * call already wrote.
     */
    @Override
    public Object insertCategories(final CategoryEntity[] categories, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                CategoryDaoImpl.this.database.beginTransaction();
                try {
                    // Rows go through the insertion adapter. Entities whose id matches no existing
                    // row are inserted, and existing rows with the same id are replaced.
                    CategoryDaoImpl.this.categoryInsertionAdapter.insert(categories);
                    CategoryDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CategoryDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Looks up a NULL-remoteId category by exact name and returns the first match, or null when
     * there is none. A null name matches nothing, since name = NULL is never true.
     */
    @Override
    public Object findCategoryByName(String name, Continuation<? super CategoryEntity> continuation) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM categories WHERE remoteId is NULL AND name = ?", 1);
        if (name == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, name);
        }
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<CategoryEntity>() {
            @Override
            public CategoryEntity call() {
                CategoryEntity categoryEntity;
                Cursor cursor = DBUtil.query(CategoryDaoImpl.this.database, query, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int remoteIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remoteId");
                    int orderlinessIndex = CursorUtil.getColumnIndexOrThrow(cursor, "orderliness");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    if (cursor.moveToFirst()) {
                        Long remoteId = null;
                        long id = cursor.getLong(idIndex);
                        if (!cursor.isNull(remoteIdIndex)) {
                            remoteId = Long.valueOf(cursor.getLong(remoteIdIndex));
                        }
                        categoryEntity = new CategoryEntity(id, remoteId, cursor.getInt(orderlinessIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex));
                    } else {
                        categoryEntity = null;
                    }
                    return categoryEntity;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    /**
     * Inserts the categories with the same adapter as insertCategories and returns the row id of
     * each inserted row, one entry per input element and in input order, all within one
     * transaction.
     */
    @Override
    public Object insertCategoriesReturningIds(final CategoryEntity[] categories, Continuation<? super List<Long>> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<List<Long>>() {
            @Override
            public List<Long> call() {
                CategoryDaoImpl.this.database.beginTransaction();
                try {
                    List<Long> ids = CategoryDaoImpl.this.categoryInsertionAdapter.insertAndReturnIdsList(categories);
                    CategoryDaoImpl.this.database.setTransactionSuccessful();
                    return ids;
                } finally {
                    CategoryDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Emits NULL-remoteId categories sorted by orderliness and re-runs on every change to the
     * categories table; the row mapping matches getAllCategories.
     */
    @Override
    public Flow<List<CategoryEntity>> observeCategories() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM categories WHERE remoteId is NULL ORDER BY orderliness", 0);
        return CoroutinesRoom.createFlow(this.database, false, new String[]{"categories"}, new Callable<List<CategoryEntity>>() {
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<CategoryEntity> call() {
                Cursor cursor = DBUtil.query(CategoryDaoImpl.this.database, query, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int remoteIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remoteId");
                    int orderlinessIndex = CursorUtil.getColumnIndexOrThrow(cursor, "orderliness");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Long remoteId = null;
                        long id = cursor.getLong(idIndex);
                        if (!cursor.isNull(remoteIdIndex)) {
                            remoteId = Long.valueOf(cursor.getLong(remoteIdIndex));
                        }
                        arrayList.add(new CategoryEntity(id, remoteId, cursor.getInt(orderlinessIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex)));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }
        });
    }
}
