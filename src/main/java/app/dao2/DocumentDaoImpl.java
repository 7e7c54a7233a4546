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
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import annotations.converters.EnumConverters;

import app.annotation.LoadState;
import app.entity.CategoryLink;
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
 * Room access for the documents table, exposed through the DocumentsDao operations. Documents are
 * read together with their versions and category links, which are loaded in bulk by the same
 * helpers CategoryDaoImpl uses.
 */
public final class DocumentDaoImpl implements DocumentsDao {
    private static final String DOCUMENT_COLUMNS = "`id`,`revision`,`orderliness`,`hasProduct`,`notificationTime`,`title`,`titleShort`,`publisherName`,`description`,`authors`,`isbn`,`type`,`language`,`series`,`subtitle`,`extension`,`archive`,`archiveName`,`shopUrl`,`singleCover`,`coverLoadingStatus`";

    private final RoomDatabase database;
    private final EnumConverters converters = new EnumConverters();
    private final CategoryDaoImpl relations;
    private final EntityInsertionAdapter<DocumentEntity> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<DocumentEntity> updateAdapter;
    private final SharedSQLiteStatement updateStatusStatement;
    private final SharedSQLiteStatement deleteOneStatement;
    private final SharedSQLiteStatement deleteAllStatement;

    public DocumentDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.relations = new CategoryDaoImpl(roomDatabase);
        this.insertionAdapter = new EntityInsertionAdapter<DocumentEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR IGNORE keeps an existing row with the same id unchanged.
                return "INSERT OR IGNORE INTO `documents` (" + DOCUMENT_COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DocumentEntity entity) {
                bindDocument(statement, entity);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<DocumentEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `documents` SET `id` = ?,`revision` = ?,`orderliness` = ?,`hasProduct` = ?,`notificationTime` = ?,`title` = ?,`titleShort` = ?,`publisherName` = ?,`description` = ?,`authors` = ?,`isbn` = ?,`type` = ?,`language` = ?,`series` = ?,`subtitle` = ?,`extension` = ?,`archive` = ?,`archiveName` = ?,`shopUrl` = ?,`singleCover` = ?,`coverLoadingStatus` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DocumentEntity entity) {
                bindDocument(statement, entity);
                // Parameter 22 is the WHERE key, the same id as parameter 1.
                statement.bindLong(22, entity.getId());
            }
        };
        this.updateStatusStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // coverLoadingStatus is the only load state a document row carries.
                return "UPDATE documents SET coverLoadingStatus = ? WHERE id = ?";
            }
        };
        this.deleteOneStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM documents WHERE id = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM documents";
            }
        };
    }

    private void bindDocument(SupportSQLiteStatement statement, DocumentEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getRevision());
        statement.bindLong(3, entity.getOrderliness());
        statement.bindLong(4, entity.getHasProduct() ? 1L : 0L);
        bindNullableLong(statement, 5, entity.getNotificationTime());
        bindNullableString(statement, 6, entity.getTitle());
        bindNullableString(statement, 7, entity.getTitleShort());
        bindNullableString(statement, 8, entity.getPublisherName());
        bindNullableString(statement, 9, entity.getDescription());
        bindNullableString(statement, 10, entity.getAuthors());
        bindNullableString(statement, 11, entity.getIsbn());
        bindNullableString(statement, 12, converters.kindToString(entity.getType()));
        bindNullableString(statement, 13, entity.getLanguage());
        bindNullableString(statement, 14, entity.getSeries());
        bindNullableString(statement, 15, entity.getSubtitle());
        bindNullableString(statement, 16, entity.getExtension());
        statement.bindLong(17, entity.getArchive() ? 1L : 0L);
        bindNullableString(statement, 18, entity.getArchiveName());
        bindNullableString(statement, 19, entity.getShopUrl());
        statement.bindLong(20, entity.getSingleCover() ? 1L : 0L);
        bindNullableString(statement, 21, converters.stateToString(entity.getCoverLoadingStatus()));
    }

    private static void bindNullableString(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    private static void bindNullableLong(SupportSQLiteStatement statement, int index, Long value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindLong(index, value);
        }
    }

    /**
     * Reads one document row; the cursor's columns must be DOCUMENT_COLUMNS in that order.
     */
    private DocumentEntity readDocument(Cursor cursor) {
        return new DocumentEntity(cursor.getLong(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3) != 0,
                cursor.isNull(4) ? null : cursor.getLong(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
                cursor.isNull(8) ? null : cursor.getString(8), cursor.isNull(9) ? null : cursor.getString(9),
                cursor.isNull(10) ? null : cursor.getString(10), converters.stringToKind(cursor.getString(11)),
                cursor.getString(12), cursor.isNull(13) ? null : cursor.getString(13), cursor.isNull(14) ? null : cursor.getString(14),
                cursor.isNull(15) ? null : cursor.getString(15), cursor.getInt(16) != 0, cursor.isNull(17) ? null : cursor.getString(17),
                cursor.isNull(18) ? null : cursor.getString(18), cursor.getInt(19) != 0, converters.stringToState(cursor.getString(20)));
    }

    /**
     * Reads all rows of a document query together with their versions and category links, in one
     * transaction so the three queries see the same state.
     */
    private List<DocumentWithVersionsAndCategoriesEntity> readDocumentsWithRelations(RoomSQLiteQuery query) {
        database.beginTransaction();
        try {
            final Cursor cursor = DBUtil.query(database, query, true, null);
            try {
                final LongSparseArray<ArrayList<VersionEntity>> versionsByDocument = new LongSparseArray<>();
                final LongSparseArray<ArrayList<CategoryLink>> linksByDocument = new LongSparseArray<>();
                while (cursor.moveToNext()) {
                    final long key = cursor.getLong(0);
                    if (versionsByDocument.get(key) == null) {
                        versionsByDocument.put(key, new ArrayList<VersionEntity>());
                    }
                    if (linksByDocument.get(key) == null) {
                        linksByDocument.put(key, new ArrayList<CategoryLink>());
                    }
                }
                cursor.moveToPosition(-1);
                relations.loadVersions(versionsByDocument);
                relations.loadCategoryLinks(linksByDocument);
                final List<DocumentWithVersionsAndCategoriesEntity> result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    final DocumentEntity document = readDocument(cursor);
                    ArrayList<VersionEntity> versions = versionsByDocument.get(document.getId());
                    ArrayList<CategoryLink> links = linksByDocument.get(document.getId());
                    result.add(new DocumentWithVersionsAndCategoriesEntity(document,
                            versions == null ? new ArrayList<VersionEntity>() : versions,
                            links == null ? new ArrayList<CategoryLink>() : links));
                }
                database.setTransactionSuccessful();
                return result;
            } finally {
                cursor.close();
            }
        } finally {
            database.endTransaction();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Flow<List<DocumentWithVersionsAndCategoriesEntity>> getDocuments() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT " + DOCUMENT_COLUMNS + " FROM documents WHERE id != -1 ORDER BY id", 0);
        return CoroutinesRoom.createFlow(database, true, new String[]{"versions", "categoriesToDocuments", "documents"}, new Callable<List<DocumentWithVersionsAndCategoriesEntity>>() {
            @Override
            public List<DocumentWithVersionsAndCategoriesEntity> call() {
                return readDocumentsWithRelations(query);
            }

            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public Flow<List<Long>> getDocumentIds() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id FROM documents", 0);
        return CoroutinesRoom.createFlow(database, false, new String[]{"documents"}, new Callable<List<Long>>() {
            @Override
            public List<Long> call() {
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    final List<Long> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        result.add(cursor.getLong(0));
                    }
                    return result;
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
    public Object updateDocuments(final DocumentEntity[] documents, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    updateAdapter.handleMultiple(documents);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertDocuments(final DocumentEntity[] documents, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    insertionAdapter.insert(documents);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Runs the interface's default body inside one transaction.
     */
    @Override
    public Object deleteDocuments(final List<Long> ids, Continuation<? super Unit> continuation) {
        return RoomDatabaseKt.withTransaction(database, (cont) -> DocumentsDao.DefaultImpls.deleteDocuments(DocumentDaoImpl.this, ids, cont), continuation);
    }

    @Override
    public Flow<DocumentWithVersionsAndCategoriesEntity> getDocument(long documentId) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT " + DOCUMENT_COLUMNS + " FROM documents WHERE id = ?", 1);
        query.bindLong(1, documentId);
        return CoroutinesRoom.createFlow(database, true, new String[]{"versions", "categoriesToDocuments", "documents"}, new Callable<DocumentWithVersionsAndCategoriesEntity>() {
            @Override
            public DocumentWithVersionsAndCategoriesEntity call() {
                // No row emits null.
                final List<DocumentWithVersionsAndCategoriesEntity> rows = readDocumentsWithRelations(query);
                return rows.isEmpty() ? null : rows.get(0);
            }

            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public Object getDocuments(long documentId, Continuation<? super DocumentEntity> continuation) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT " + DOCUMENT_COLUMNS + " FROM documents WHERE id = ?", 1);
        query.bindLong(1, documentId);
        final CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, cancellationSignal, new Callable<DocumentEntity>() {
            @Override
            public DocumentEntity call() {
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    return cursor.moveToFirst() ? readDocument(cursor) : null;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object updateDocumentStatus(final long documentId, final LoadState status, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                final SupportSQLiteStatement statement = updateStatusStatement.acquire();
                bindNullableString(statement, 1, converters.stateToString(status));
                statement.bindLong(2, documentId);
                database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    updateStatusStatement.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteDocumentsPages(final long documentId, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                final SupportSQLiteStatement statement = deleteOneStatement.acquire();
                statement.bindLong(1, documentId);
                database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    deleteOneStatement.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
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
}
