/*
 * Maps annotation records, their page placements, attachments, folders and annotation-to-folder
 * links between SQLite rows and entity objects through Room's adapter, query and coroutine
 * helpers. Writes go through insertion or update adapters built once in the constructor, or
 * through DELETE statements sized to the input array on each call. Reads acquire a pooled query,
 * bind their arguments and turn each cursor row into an entity. One-shot reads and writes are
 * suspending calls run by CoroutinesRoom.execute, while observable reads return Flows that re-run
 * their query when a listed table changes. Joined reads make two passes over one cursor: the first
 * collects annotation uuids into maps, private helpers fill those maps with batched IN queries,
 * and the second pass assembles the composite entities, with SyncState stored by enum name through
 * a private converter pair.
 */
package app.dao2;

import android.database.Cursor;
import android.os.CancellationSignal;

import annotations.converters.EnumConverters;
import annotation.entity.AnnotationAttachmentEntity;
import annotation.entity.AnnotationEntity;
import annotation.entity.AnnotationFolderEntity;
import annotation.entity.AnnotationKind;
import annotation.entity.AnnotationPlaceEntity;
import annotation.entity.AnnotationToAnnotationFolderEntity;
import annotation.entity.AnnotationWithFoldersEntity;
import annotation.entity.MarkColor;
import annotation.entity.PlacedAnnotationEntity;
import annotation.entity.PlacedAnnotationWithAllAttachmentsEntity;
import kotlin.Unit;
import kotlinx.coroutines.flow.Flow;
import androidx.collection.ArrayMap;
import kotlin.coroutines.Continuation;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import app.annotation.SyncState;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Room-style DAO over the annotations, annotation_places, annotation_attachments,
 * annotationFolders and annotationFoldersToAnnotations tables. Every write runs inside a
 * transaction opened with beginTransaction(), marked successful with setTransactionSuccessful() and
 * always ended with endTransaction() in a finally block, so a throwing adapter or statement leaves nothing half-written.
 */
public final class AnnotationDaoImpl implements AnnotationsDao {
  /**
   * Database that every adapter, shared statement and query in this class runs against; it also
   * supplies the beginTransaction, setTransactionSuccessful and endTransaction calls that wrap
   * each write.
   */
  private final RoomDatabase __db;

  /**
   * Writes AnnotationFolderEntity rows with INSERT OR REPLACE, so a row that clashes with an
   * existing key or unique constraint is deleted and rewritten instead of aborting the insert;
   * insertFolders is its only caller.
   */
  private final EntityInsertionAdapter<AnnotationFolderEntity> __insertionAdapterOfAnnotationFolderEntity;

  /**
   * Writes AnnotationEntity rows into annotations; used only by insertAnnotations. Type and mark
   * color pass through the shared EnumConverters instance, sync state through the private
   * enum-to-string method.
   */
  private final EntityInsertionAdapter<AnnotationEntity> __insertionAdapterOfAnnotationEntity;

  /**
   * Writes AnnotationPlaceEntity rows into annotation_places with ten bound columns; used only by
   * insertAnnotationPlaces.
   */
  private final EntityInsertionAdapter<AnnotationPlaceEntity> __insertionAdapterOfAnnotationPlaceEntity;

  /**
   * Writes link rows pairing one annotation uuid with one folder uuid into
   * annotationFoldersToAnnotations; used only by insertAnnotationRelations.
   */
  private final EntityInsertionAdapter<AnnotationToAnnotationFolderEntity> __insertionAdapterOfAnnotationToAnnotationFolderEntity;

  /**
   * Writes AnnotationAttachmentEntity rows into annotation_attachments; used only by
   * insertAttachments.
   */
  private final EntityInsertionAdapter<AnnotationAttachmentEntity> __insertionAdapterOfAnnotationAttachmentEntity;

  /**
   * Rewrites existing folder rows matched by uuid; an entity whose uuid has no row changes nothing
   * and raises no error. Used only by updateFolders.
   */
  private final EntityDeletionOrUpdateAdapter<AnnotationFolderEntity> __updateAdapterOfAnnotationFolderEntity;

  /**
   * Rewrites annotations rows matched by uuid; used only by updateAnnotations.
   */
  private final EntityDeletionOrUpdateAdapter<AnnotationEntity> __updateAdapterOfAnnotationEntity;

  /**
   * Rewrites annotation_places rows matched by annotationPlaceUuid, the place's own key, not by
   * the annotation it belongs to; used only by updatePlaces.
   */
  private final EntityDeletionOrUpdateAdapter<AnnotationPlaceEntity> __updateAdapterOfAnnotationPlaceEntity;

  /**
   * Rewrites annotation_attachments rows matched by the attachment's uuid; used only by
   * updateAttachments.
   */
  private final EntityDeletionOrUpdateAdapter<AnnotationAttachmentEntity> __updateAdapterOfAnnotationAttachmentEntity;

  /**
   * Compiled once and reused DELETE that removes every folder link of a single annotationUuid;
   * deleteFolderRelationsForAnnotation is the only method that acquires and releases it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * One converter instance shared by every adapter and row reader for AnnotationKind, MarkColor
   * and attachment ContentType values. SyncState does not go through it but through the private
   * enum and string pair near the end of the class.
   */
  private final EnumConverters __converters = new EnumConverters();

  /**
   * Builds every adapter and the shared statement once, so each later call reuses their SQL text
   * and binding code instead of recreating them.
   */
  public AnnotationDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // Each adapter pairs createQuery with bind; the placeholder order in the SQL string and the
    // index passed to each bind call must agree, so adding or moving a column means editing both.
    this.__insertionAdapterOfAnnotationFolderEntity = new EntityInsertionAdapter<AnnotationFolderEntity>(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders in column order; bind fills positions 1 to 7 in the same order, uuid
        // first and syncState last.
        return "INSERT OR REPLACE INTO `annotationFolders` (`uuid`,`title`,`own`,`shared`,`sharing_name`,`version`,`syncState`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final AnnotationFolderEntity entity) {
        // Nullable strings go through bindNull because Android's bindString does not accept a null
        // value; the same guard precedes every string bind in this class.
        if (entity.getUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUuid());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        // Booleans are stored as 1 or 0; the folder readers turn them back with a nonzero test, so
        // any stored value other than 0 reads as true.
        statement.bindLong(3, entity.isOwned() ? 1L : 0L);
        // The shared flag takes the same 1 or 0 path as the owned flag, only through an int
        // temporary before widening to long.
        final int _tmp = entity.isShared() ? 1 : 0;
        statement.bindLong(4, _tmp);
        if (entity.getShareName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getShareName());
        }
        // Version is a primitive long, so it is always bound directly and never NULL.
        statement.bindLong(6, entity.getVersion());
        // A null SyncState is stored as NULL; any other value is stored by its enum name, so
        // SyncState.Modified lands in the column as the text Modified.
        if (entity.getSyncState() == null) {
          statement.bindNull(7);
        } else {
          final String _tmp_1 = __AnnotationDaoImpl_SyncState_enumToString(entity.getSyncState());
          statement.bindString(7, _tmp_1);
        }
      }
    };
    // Adapter for the annotations table; its SQL has five placeholders, matched by five bind
    // positions below.
    this.__insertionAdapterOfAnnotationEntity = new EntityInsertionAdapter<AnnotationEntity>(__db) {
      @Override
      public String createQuery() {
        // Five placeholders: uuid, annotationType, markColor, updatedAt and syncState, in that
        // order.
        return "INSERT OR REPLACE INTO `annotations` (`uuid`,`annotationType`,`markColor`,`updatedAt`,`syncState`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final AnnotationEntity entity) {
        if (entity.getUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUuid());
        }
        // The converter's result, not the raw enum, is null-checked, so whatever null the
        // converter returns is stored as SQL NULL rather than reaching bindString.
        final String _tmp = __converters.typeToString(entity.getType());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        // Mark color uses the nullable converter; its null result is bound as NULL the same way as
        // the type above.
        final String _tmp_1 = __converters.nullableLevelToString(entity.getMarkColor());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_1);
        }
        // The update timestamp is a primitive long bound as is; the readers load it back with
        // getLong from the updatedAt column.
        statement.bindLong(4, entity.getUpdateTimestamp());
        if (entity.getSyncState() == null) {
          statement.bindNull(5);
        } else {
          final String _tmp_2 = __AnnotationDaoImpl_SyncState_enumToString(entity.getSyncState());
          statement.bindString(5, _tmp_2);
        }
      }
    };
    // Adapter for annotation_places; ten columns, the most of any table here.
    this.__insertionAdapterOfAnnotationPlaceEntity = new EntityInsertionAdapter<AnnotationPlaceEntity>(__db) {
      @Override
      public String createQuery() {
        // Column names worldStartIndex and worldEndIndex are spelled this way in the schema; every
        // reader looks them up by these exact strings, so they must stay as written even though
        // the entity getters say Word.
        return "INSERT OR REPLACE INTO `annotation_places` (`annotationPlaceUuid`,`annotationUuid`,`versionId`,`updatedAt`,`annotationPlaceSyncState`,`pageFromIndex`,`pageToIndex`,`worldStartIndex`,`worldEndIndex`,`annotatedText`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final AnnotationPlaceEntity entity) {
        // The entity's uuid feeds annotationPlaceUuid, the place's own key, while
        // getAnnotationUuid at position 2 names the owning annotation.
        if (entity.getUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUuid());
        }
        if (entity.getAnnotationUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAnnotationUuid());
        }
        // versionId is the value the page and version queries filter on; it is bound as a plain
        // long.
        statement.bindLong(3, entity.getVersionId());
        statement.bindLong(4, entity.getUpdateTimestamp());
        if (entity.getSyncState() == null) {
          statement.bindNull(5);
        } else {
          final String _tmp = __AnnotationDaoImpl_SyncState_enumToString(entity.getSyncState());
          statement.bindString(5, _tmp);
        }
        // Page range bounds are stored as given; the page queries treat them as inclusive, so a
        // place with from 3 and to 5 matches page indexes 3, 4 and 5.
        statement.bindLong(6, entity.getPageFromIndex());
        statement.bindLong(7, entity.getPageToIndex());
        // Word offsets are stored as ints widened to long and read back with getInt.
        statement.bindLong(8, entity.getWordStartIndex());
        statement.bindLong(9, entity.getWordEndIndex());
        // Annotated text is nullable and is stored as NULL when absent.
        if (entity.getAnnotatedText() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getAnnotatedText());
        }
      }
    };
    // Adapter for the link table between annotations and folders.
    this.__insertionAdapterOfAnnotationToAnnotationFolderEntity = new EntityInsertionAdapter<AnnotationToAnnotationFolderEntity>(__db) {
      @Override
      public String createQuery() {
        // Two placeholders, annotationUuid then annotationFolderUuid; with OR REPLACE a clash on a
        // key or unique constraint replaces the old link instead of failing the batch.
        return "INSERT OR REPLACE INTO `annotationFoldersToAnnotations` (`annotationUuid`,`annotationFolderUuid`) VALUES (?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final AnnotationToAnnotationFolderEntity entity) {
        if (entity.getAnnotationUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getAnnotationUuid());
        }
        // Position 2 takes the folder uuid from getFolderUuid, which maps to the
        // annotationFolderUuid column.
        if (entity.getFolderUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFolderUuid());
        }
      }
    };
    // Adapter for annotation_attachments with six columns.
    this.__insertionAdapterOfAnnotationAttachmentEntity = new EntityInsertionAdapter<AnnotationAttachmentEntity>(__db) {
      @Override
      public String createQuery() {
        // Six placeholders: uuid, annotationUuid, contentType, content, updatedAt, syncState.
        return "INSERT OR REPLACE INTO `annotation_attachments` (`uuid`,`annotationUuid`,`contentType`,`content`,`updatedAt`,`syncState`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final AnnotationAttachmentEntity entity) {
        if (entity.getUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUuid());
        }
        if (entity.getAnnotationUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAnnotationUuid());
        }
        // Content type passes through nestedTypeToString and is null-checked after conversion,
        // like the annotation type converter.
        final String _tmp = __converters.nestedTypeToString(entity.getContentType());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        // Content is stored as text and may be NULL.
        if (entity.getContent() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getContent());
        }
        statement.bindLong(5, entity.getUpdateTimestamp());
        if (entity.getSyncState() == null) {
          statement.bindNull(6);
        } else {
          final String _tmp_1 = __AnnotationDaoImpl_SyncState_enumToString(entity.getSyncState());
          statement.bindString(6, _tmp_1);
        }
      }
    };
    // Update adapter for folders; its SQL has eight placeholders, seven for the SET list and one
    // for the WHERE clause.
    this.__updateAdapterOfAnnotationFolderEntity = new EntityDeletionOrUpdateAdapter<AnnotationFolderEntity>(__db) {
      @Override
      public String createQuery() {
        // Sets uuid to the entity's own uuid and matches on the same uuid, so the key does not
        // move; OR REPLACE lets a uniqueness clash during the update replace the conflicting row.
        return "UPDATE OR REPLACE `annotationFolders` SET `uuid` = ?,`title` = ?,`own` = ?,`shared` = ?,`sharing_name` = ?,`version` = ?,`syncState` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final AnnotationFolderEntity entity) {
        if (entity.getUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUuid());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        statement.bindLong(3, entity.isOwned() ? 1L : 0L);
        final int _tmp = entity.isShared() ? 1 : 0;
        statement.bindLong(4, _tmp);
        if (entity.getShareName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getShareName());
        }
        statement.bindLong(6, entity.getVersion());
        if (entity.getSyncState() == null) {
          statement.bindNull(7);
        } else {
          final String _tmp_1 = __AnnotationDaoImpl_SyncState_enumToString(entity.getSyncState());
          statement.bindString(7, _tmp_1);
        }
        // Position 8 repeats the uuid for the WHERE clause; binding a NULL here matches no row,
        // since uuid = NULL is never true in SQL.
        if (entity.getUuid() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getUuid());
        }
      }
    };
    // Update adapter for annotations; six placeholders, five SET values and the WHERE uuid.
    this.__updateAdapterOfAnnotationEntity = new EntityDeletionOrUpdateAdapter<AnnotationEntity>(__db) {
      @Override
      public String createQuery() {
        // The SET list mirrors the insert column order, so positions 1 to 5 bind exactly as in the
        // insertion adapter and position 6 selects the row.
        return "UPDATE OR REPLACE `annotations` SET `uuid` = ?,`annotationType` = ?,`markColor` = ?,`updatedAt` = ?,`syncState` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final AnnotationEntity entity) {
        if (entity.getUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUuid());
        }
        final String _tmp = __converters.typeToString(entity.getType());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        final String _tmp_1 = __converters.nullableLevelToString(entity.getMarkColor());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_1);
        }
        statement.bindLong(4, entity.getUpdateTimestamp());
        if (entity.getSyncState() == null) {
          statement.bindNull(5);
        } else {
          final String _tmp_2 = __AnnotationDaoImpl_SyncState_enumToString(entity.getSyncState());
          statement.bindString(5, _tmp_2);
        }
        // Position 6 is the WHERE uuid; it carries the same value as position 1.
        if (entity.getUuid() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getUuid());
        }
      }
    };
    // Update adapter for annotation_places; eleven placeholders, ten SET values and the WHERE
    // annotationPlaceUuid.
    this.__updateAdapterOfAnnotationPlaceEntity = new EntityDeletionOrUpdateAdapter<AnnotationPlaceEntity>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by annotationPlaceUuid, so changing getAnnotationUuid on an entity
        // moves that place to another annotation rather than selecting a different row.
        return "UPDATE OR REPLACE `annotation_places` SET `annotationPlaceUuid` = ?,`annotationUuid` = ?,`versionId` = ?,`updatedAt` = ?,`annotationPlaceSyncState` = ?,`pageFromIndex` = ?,`pageToIndex` = ?,`worldStartIndex` = ?,`worldEndIndex` = ?,`annotatedText` = ? WHERE `annotationPlaceUuid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final AnnotationPlaceEntity entity) {
        if (entity.getUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUuid());
        }
        if (entity.getAnnotationUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAnnotationUuid());
        }
        statement.bindLong(3, entity.getVersionId());
        statement.bindLong(4, entity.getUpdateTimestamp());
        if (entity.getSyncState() == null) {
          statement.bindNull(5);
        } else {
          final String _tmp = __AnnotationDaoImpl_SyncState_enumToString(entity.getSyncState());
          statement.bindString(5, _tmp);
        }
        statement.bindLong(6, entity.getPageFromIndex());
        statement.bindLong(7, entity.getPageToIndex());
        statement.bindLong(8, entity.getWordStartIndex());
        statement.bindLong(9, entity.getWordEndIndex());
        if (entity.getAnnotatedText() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getAnnotatedText());
        }
        // Position 11 is the place uuid used by the WHERE clause.
        if (entity.getUuid() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getUuid());
        }
      }
    };
    // Update adapter for attachments; seven placeholders, six SET values and the WHERE uuid.
    this.__updateAdapterOfAnnotationAttachmentEntity = new EntityDeletionOrUpdateAdapter<AnnotationAttachmentEntity>(__db) {
      @Override
      public String createQuery() {
        // Attachments are matched by their own uuid, not by annotationUuid, so one call can touch
        // attachments of several annotations.
        return "UPDATE OR REPLACE `annotation_attachments` SET `uuid` = ?,`annotationUuid` = ?,`contentType` = ?,`content` = ?,`updatedAt` = ?,`syncState` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final AnnotationAttachmentEntity entity) {
        if (entity.getUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUuid());
        }
        if (entity.getAnnotationUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAnnotationUuid());
        }
        final String _tmp = __converters.nestedTypeToString(entity.getContentType());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        if (entity.getContent() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getContent());
        }
        statement.bindLong(5, entity.getUpdateTimestamp());
        if (entity.getSyncState() == null) {
          statement.bindNull(6);
        } else {
          final String _tmp_1 = __AnnotationDaoImpl_SyncState_enumToString(entity.getSyncState());
          statement.bindString(6, _tmp_1);
        }
        // Position 7 repeats the attachment uuid for the WHERE clause.
        if (entity.getUuid() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getUuid());
        }
      }
    };
    // Shared statement with one placeholder; callers acquire it, bind the annotation uuid, execute
    // and release it.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes only link rows; the annotation and the folders themselves stay in their tables.
        final String _query = "DELETE FROM annotationFoldersToAnnotations WHERE annotationUuid = ? ";
        return _query;
      }
    };
  }

  /**
   * Inserts all relation entities in the given order; with the true flag CoroutinesRoom runs the
   * callable on Room's transaction executor, or runs it directly when the caller is already inside
   * a Room transaction.
   */
  @Override
  public Object insertAnnotationRelations(final AnnotationToAnnotationFolderEntity[] relations,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The adapter iterates the array and executes one insert per element; an empty array
          // writes nothing but still commits an empty transaction.
          __insertionAdapterOfAnnotationToAnnotationFolderEntity.insert(relations);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Calls the interface's DefaultImpls body for insertAnnotationAndItsFolderRelations; calling the
   * public override here instead would wrap itself in withTransaction again and recurse without
   * end.
   */
  private Object replaceAnnotationFoldersInternal(final AnnotationEntity annotation,
      final List<String> folderUuids, final Continuation<? super Unit> $completion) {
    // Passes this DAO as the receiver, so every DAO call the default body makes lands back on the
    // methods of this class.
    return AnnotationsDao.DefaultImpls.insertAnnotationAndItsFolderRelations(AnnotationDaoImpl.this, annotation, folderUuids, $completion);
  }

  /**
   * Same bridge for reassignAnnotationFolders: the withTransaction lambda needs the default body,
   * not the override that opens the transaction.
   */
  private Object setAnnotationFoldersInternal(final AnnotationEntity annotation,
      final List<String> folderUuids, final Continuation<? super Unit> $completion) {
    return AnnotationsDao.DefaultImpls.reassignAnnotationFolders(AnnotationDaoImpl.this, annotation, folderUuids, $completion);
  }

  /**
   * Bridge for insertAnnotationWithPlace; annotation, place and annotationUuid are handed to the
   * default body unchanged.
   */
  private Object updatePlaceInternal(final AnnotationEntity annotation,
      final AnnotationPlaceEntity place, final String annotationUuid,
      final Continuation<? super Unit> $completion) {
    return AnnotationsDao.DefaultImpls.insertAnnotationWithPlace(AnnotationDaoImpl.this, annotation, place, annotationUuid, $completion);
  }

  /**
   * Returns uuids of annotations linked to folderUuid and to no other folder: the subquery keeps
   * annotations with exactly one link, the outer filter requires that link to be this folder.
   * Example: A linked only to F, B linked to F and G; for F the result is [A].
   */
  @Override
  public Object getAnnotationUuidsInFolder(final String folderUuid,
      final Continuation<? super List<String>> $completion) {
    // COUNT(annotationFolderUuid) counts only non-null folder uuids, so a link row with a NULL
    // folder uuid does not count toward the one-folder test.
    final String _sql = "SELECT annotationUuid FROM annotationFoldersToAnnotations WHERE annotationFolderUuid = ? AND annotationUuid IN (SELECT annotationUuid FROM annotationFoldersToAnnotations GROUP BY annotationUuid HAVING COUNT(annotationFolderUuid) = 1) ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null folderUuid binds NULL, and annotationFolderUuid = NULL is never true in SQL, so the
    // list comes back empty.
    if (folderUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderUuid);
    }
    // The signal lets coroutine cancellation abort the running query rather than letting it finish
    // in the background.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Run on the transaction path although the query only reads, so the outer select and its
    // subquery see the same snapshot.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // Capacity comes from the cursor's row count, so the list never has to grow while it
            // is filled.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final String _item;
              // A NULL annotationUuid column becomes a null entry in the list rather than being
              // skipped.
              if (_cursor.isNull(0)) {
                _item = null;
              } else {
                _item = _cursor.getString(0);
              }
              _result.add(_item);
            }
            // Success is marked only after the whole cursor has been read; an exception while
            // reading ends the transaction without it.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // The pooled query goes back to Room's pool here; since it is acquired once per call
            // and used once, release belongs in finally.
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Updates each folder in the array by uuid; handleMultiple returns the number of rows changed,
   * which this method discards.
   */
  @Override
  public Object updateFolders(final AnnotationFolderEntity[] entities,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Every entity gets its own UPDATE; entities without a matching row are skipped
          // silently.
          __updateAdapterOfAnnotationFolderEntity.handleMultiple(entities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Upserts folders through the INSERT OR REPLACE adapter; when a folder is replaced, its row is
   * deleted and rewritten.
   */
  @Override
  public Object insertFolders(final AnnotationFolderEntity[] folders,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAnnotationFolderEntity.insert(folders);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Upserts annotations through the INSERT OR REPLACE adapter; a replaced annotation keeps only
   * the values from the passed entity.
   */
  @Override
  public Object insertAnnotations(final AnnotationEntity[] annotations,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAnnotationEntity.insert(annotations);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Wraps the interface's default body in Room's suspending withTransaction, so every DAO call it
   * makes commits or rolls back together.
   */
  @Override
  public Object insertAnnotationWithPlace(final AnnotationEntity annotation,
      final AnnotationPlaceEntity place, final String annotationUuid,
      final Continuation<? super Unit> $completion) {
    // Room calls the lambda with its own continuation, which is passed on to the bridge so the
    // default body can suspend inside the transaction.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> updatePlaceInternal(annotation, place, annotationUuid, __cont), $completion);
  }

  /**
   * Transactional wrapper for the default insertAnnotationAndItsFolderRelations body; a failure in
   * any of its steps rolls back all of them.
   */
  @Override
  public Object insertAnnotationAndItsFolderRelations(final AnnotationEntity annotation,
      final List<String> folderUuids, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> replaceAnnotationFoldersInternal(annotation, folderUuids, __cont), $completion);
  }

  /**
   * Transactional wrapper for the default reassignAnnotationFolders body; the annotation and
   * folder uuid list pass through unchanged.
   */
  @Override
  public Object reassignAnnotationFolders(final AnnotationEntity annotation,
      final List<String> folderUuids, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> setAnnotationFoldersInternal(annotation, folderUuids, __cont), $completion);
  }

  /**
   * Upserts places through the INSERT OR REPLACE adapter keyed by annotationPlaceUuid.
   */
  @Override
  public Object insertAnnotationPlaces(final AnnotationPlaceEntity[] places,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Places are written in array order; a later element that clashes with an earlier one in
          // the same call replaces it.
          __insertionAdapterOfAnnotationPlaceEntity.insert(places);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Upserts attachments through the INSERT OR REPLACE adapter; nothing here checks that
   * annotationUuid names an existing annotation.
   */
  @Override
  public Object insertAttachments(final AnnotationAttachmentEntity[] attachments,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAnnotationAttachmentEntity.insert(attachments);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Deletes annotations whose uuid is in the array; the SQL is built on each call because its
   * placeholder count equals the array length, so three uuids give IN (?,?,?).
   */
  @Override
  public Object deleteAnnotationsByUuids(final String[] uuids,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM annotations WHERE uuid IN (");
        final int _inputSize = uuids.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled fresh for every call and not cached, since the text changes with the array
        // length; it is compiled before the transaction starts.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Placeholders are numbered from 1, and the index advances once per element, null or not,
        // so positions stay aligned with the array.
        for (String _item : uuids) {
          // A null uuid binds NULL, which an IN list never matches, so that element deletes
          // nothing.
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _item);
          }
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          // The number of deleted rows is discarded; uuids with no row are ignored.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Deletes folder rows by uuid; the statement touches only annotationFolders, not the link table.
   */
  @Override
  public Object deleteFoldersByUuids(final String[] uuids,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Same per-call IN list building as the annotation delete, one placeholder per array
        // element.
        _stringBuilder.append("DELETE FROM annotationFolders WHERE uuid IN (");
        final int _inputSize = uuids.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : uuids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _item);
          }
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          // Runs inside its own transaction, or nested in the caller's when invoked from
          // withTransaction.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Deletes attachment rows by their own uuid, not by the annotation they belong to.
   */
  @Override
  public Object deleteAttachmentsByUuids(final String[] uuids,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM annotation_attachments WHERE uuid IN (");
        final int _inputSize = uuids.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : uuids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _item);
          }
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          // A uuid not present in annotation_attachments is silently ignored.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Deletes annotation_places rows whose annotationPlaceUuid is in the array; the owning
   * annotations are left in place.
   */
  @Override
  public Object deleteTagsByUuids(final String[] uuids,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Matches on annotationPlaceUuid, the place key, so passing annotation uuids here deletes
        // nothing.
        _stringBuilder.append("DELETE FROM annotation_places WHERE annotationPlaceUuid IN (");
        final int _inputSize = uuids.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : uuids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _item);
          }
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Updates annotations matched by uuid through the update adapter; rows absent from the table are
   * not created.
   */
  @Override
  public Object updateAnnotations(final AnnotationEntity[] annotations,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // One UPDATE runs per array element, all within the same transaction.
          __updateAdapterOfAnnotationEntity.handleMultiple(annotations);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Updates attachments matched by their uuid; missing rows are skipped.
   */
  @Override
  public Object updateAttachments(final AnnotationAttachmentEntity[] attachments,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfAnnotationAttachmentEntity.handleMultiple(attachments);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Updates places matched by annotationPlaceUuid; missing rows are skipped.
   */
  @Override
  public Object updatePlaces(final AnnotationPlaceEntity[] places,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfAnnotationPlaceEntity.handleMultiple(places);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Runs the interface's default deleteAll body inside withTransaction, so all the DAO calls it
   * makes share one transaction.
   */
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    // The lambda goes through deleteAllInternal rather than deleteAll itself, which would open the
    // transaction again and recurse.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> AnnotationDaoImpl.this.deleteAllInternal(__cont), $completion);
  }

  /**
   * Bridge that hands this DAO to the interface's DefaultImpls.deleteAll body.
   */
  private Object deleteAllInternal(final Continuation<? super Unit> $completion) {
    return AnnotationsDao.DefaultImpls.deleteAll(AnnotationDaoImpl.this, $completion);
  }

  /**
   * Emits the folder with the given uuid, or null when none exists, and emits again whenever
   * annotationFolders changes.
   */
  @Override
  public Flow<AnnotationFolderEntity> getFolderByUuid(final String uuid) {
    // A null uuid binds NULL, and uuid = NULL never matches, so the flow then emits null on every
    // run.
    final String _sql = "SELECT * FROM annotationFolders WHERE uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    // The table list drives invalidation: only writes to annotationFolders make this flow query
    // again.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"annotationFolders"}, new Callable<AnnotationFolderEntity>() {
      @Override
      public AnnotationFolderEntity call() throws Exception {
        // The same bound statement is re-run on every emission, which is why it is released in
        // finalize instead of after the first read.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name; getColumnIndexOrThrow throws if a column is
          // renamed in the schema, so the failure shows up at read time.
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "own");
          final int _cursorIndexOfShared = CursorUtil.getColumnIndexOrThrow(_cursor, "shared");
          final int _cursorIndexOfShareName = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_name");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final AnnotationFolderEntity _result;
          // Only the first row is read; any further rows with the same uuid are ignored.
          if (_cursor.moveToFirst()) {
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final boolean _tmpOwned;
            final int _tmp;
            // The own column comes back as an int; only exactly 0 maps to false.
            _tmp = _cursor.getInt(_cursorIndexOfOwned);
            _tmpOwned = _tmp != 0;
            final boolean _tmpShared;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfShared);
            _tmpShared = _tmp_1 != 0;
            final String _tmpShareName;
            if (_cursor.isNull(_cursorIndexOfShareName)) {
              _tmpShareName = null;
            } else {
              _tmpShareName = _cursor.getString(_cursorIndexOfShareName);
            }
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final SyncState _tmpSyncState;
            final String _tmp_2;
            // getString returns null for a NULL column and the converter passes null through, so a
            // missing state becomes a null SyncState.
            _tmp_2 = _cursor.getString(_cursorIndexOfSyncState);
            _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp_2);
            // Arguments must follow the entity constructor's order: uuid, title, owned, shared,
            // share name, version, sync state.
            _result = new AnnotationFolderEntity(_tmpUuid,_tmpTitle,_tmpOwned,_tmpShared,_tmpShareName,_tmpVersion,_tmpSyncState);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the pooled query only when the flow's callable is garbage-collected, since each
      // emission re-runs it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Reads every folder once; not run in a transaction since it is a single select.
   */
  @Override
  public Object getAllFolders(final Continuation<? super List<AnnotationFolderEntity>> $completion) {
    final String _sql = "SELECT * FROM annotationFolders";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AnnotationFolderEntity>>() {
      @Override
      public List<AnnotationFolderEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "own");
          final int _cursorIndexOfShared = CursorUtil.getColumnIndexOrThrow(_cursor, "shared");
          final int _cursorIndexOfShareName = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_name");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          // An empty table yields an empty list, never null.
          final List<AnnotationFolderEntity> _result = new ArrayList<AnnotationFolderEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AnnotationFolderEntity _item;
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final boolean _tmpOwned;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfOwned);
            _tmpOwned = _tmp != 0;
            final boolean _tmpShared;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfShared);
            _tmpShared = _tmp_1 != 0;
            final String _tmpShareName;
            if (_cursor.isNull(_cursorIndexOfShareName)) {
              _tmpShareName = null;
            } else {
              _tmpShareName = _cursor.getString(_cursorIndexOfShareName);
            }
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final SyncState _tmpSyncState;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfSyncState);
            _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp_2);
            _item = new AnnotationFolderEntity(_tmpUuid,_tmpTitle,_tmpOwned,_tmpShared,_tmpShareName,_tmpVersion,_tmpSyncState);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Single-use query, so it is released right after the cursor closes.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Emits folders whose syncState differs from the argument; passing Deleted lists all folders
   * except those marked Deleted.
   */
  @Override
  public Flow<List<AnnotationFolderEntity>> getDisplayedAnnotationFolders(
      final SyncState syncState) {
    // With !=, rows whose syncState is NULL never match, and a null argument binds NULL so no row
    // matches at all and the flow emits empty lists.
    final String _sql = "SELECT * FROM annotationFolders WHERE syncState != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (syncState == null) {
      _statement.bindNull(_argIndex);
    } else {
      final String _tmp = __AnnotationDaoImpl_SyncState_enumToString(syncState);
      _statement.bindString(_argIndex, _tmp);
    }
    // Re-runs whenever annotationFolders changes; each run builds a new list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"annotationFolders"}, new Callable<List<AnnotationFolderEntity>>() {
      @Override
      public List<AnnotationFolderEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "own");
          final int _cursorIndexOfShared = CursorUtil.getColumnIndexOrThrow(_cursor, "shared");
          final int _cursorIndexOfShareName = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_name");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final List<AnnotationFolderEntity> _result = new ArrayList<AnnotationFolderEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AnnotationFolderEntity _item;
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final boolean _tmpOwned;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfOwned);
            _tmpOwned = _tmp != 0;
            final boolean _tmpShared;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfShared);
            _tmpShared = _tmp_1 != 0;
            final String _tmpShareName;
            if (_cursor.isNull(_cursorIndexOfShareName)) {
              _tmpShareName = null;
            } else {
              _tmpShareName = _cursor.getString(_cursorIndexOfShareName);
            }
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final SyncState _tmpSyncState;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfSyncState);
            _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp_2);
            _item = new AnnotationFolderEntity(_tmpUuid,_tmpTitle,_tmpOwned,_tmpShared,_tmpShareName,_tmpVersion,_tmpSyncState);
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

  /**
   * Emits how many folders have a syncState other than the argument; passing UpToDate gives the
   * count of folders not yet up to date.
   */
  @Override
  public Flow<Integer> getNonSyncedAnnotationFoldersCount(final SyncState exceptSyncState) {
    // COUNT(*) returns one row even when nothing matches, so the flow emits 0 rather than null in
    // that case.
    final String _sql = "SELECT COUNT(*) FROM annotationFolders WHERE syncState != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (exceptSyncState == null) {
      _statement.bindNull(_argIndex);
    } else {
      final String _tmp = __AnnotationDaoImpl_SyncState_enumToString(exceptSyncState);
      _statement.bindString(_argIndex, _tmp);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"annotationFolders"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The first row holds the count in column 0.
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

  /**
   * Returns folders whose syncState equals the argument; a null argument binds NULL and returns an
   * empty list.
   */
  @Override
  public Object getFoldersBySyncState(final SyncState syncState,
      final Continuation<? super List<AnnotationFolderEntity>> $completion) {
    final String _sql = "SELECT * FROM annotationFolders WHERE syncState = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (syncState == null) {
      _statement.bindNull(_argIndex);
    } else {
      final String _tmp = __AnnotationDaoImpl_SyncState_enumToString(syncState);
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AnnotationFolderEntity>>() {
      @Override
      public List<AnnotationFolderEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfOwned = CursorUtil.getColumnIndexOrThrow(_cursor, "own");
          final int _cursorIndexOfShared = CursorUtil.getColumnIndexOrThrow(_cursor, "shared");
          final int _cursorIndexOfShareName = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_name");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final List<AnnotationFolderEntity> _result = new ArrayList<AnnotationFolderEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AnnotationFolderEntity _item;
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final boolean _tmpOwned;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfOwned);
            _tmpOwned = _tmp != 0;
            final boolean _tmpShared;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfShared);
            _tmpShared = _tmp_1 != 0;
            final String _tmpShareName;
            if (_cursor.isNull(_cursorIndexOfShareName)) {
              _tmpShareName = null;
            } else {
              _tmpShareName = _cursor.getString(_cursorIndexOfShareName);
            }
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final SyncState _tmpSyncState;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfSyncState);
            _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp_2);
            _item = new AnnotationFolderEntity(_tmpUuid,_tmpTitle,_tmpOwned,_tmpShared,_tmpShareName,_tmpVersion,_tmpSyncState);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Loads annotations whose uuid is in the array; result order follows the database, not the
   * array, unknown uuids are absent and a uuid listed twice still yields one row.
   */
  @Override
  public Object getAnnotationsByUuids(final String[] uuids,
      final Continuation<? super List<AnnotationEntity>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM annotations WHERE uuid IN (");
    final int _inputSize = uuids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the array length; two uuids build IN (?,?) and acquire a two-slot
    // query.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding happens before the coroutine starts, on the caller's thread; the callable only runs
    // the prepared query.
    for (String _item : uuids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AnnotationEntity>>() {
      @Override
      public List<AnnotationEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationType");
          final int _cursorIndexOfMarkColor = CursorUtil.getColumnIndexOrThrow(_cursor, "markColor");
          final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final List<AnnotationEntity> _result = new ArrayList<AnnotationEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AnnotationEntity _item_1;
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final AnnotationKind _tmpType;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfType);
            }
            // The raw text, possibly null, is turned into an AnnotationKind by the shared
            // converter.
            _tmpType = __converters.stringToType(_tmp);
            final MarkColor _tmpMarkColor;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMarkColor)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMarkColor);
            }
            // Mark color uses the nullable converter, so a NULL column can map to a null
            // MarkColor.
            _tmpMarkColor = __converters.stringToNullableLevel(_tmp_1);
            final long _tmpUpdateTimestamp;
            _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
            final SyncState _tmpSyncState;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfSyncState);
            _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp_2);
            // Constructor order: uuid, type, mark color, update timestamp, sync state.
            _item_1 = new AnnotationEntity(_tmpUuid,_tmpType,_tmpMarkColor,_tmpUpdateTimestamp,_tmpSyncState);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Reads every annotation row once, with no filter on sync state.
   */
  @Override
  public Object getAllAnnotations(final Continuation<? super List<AnnotationEntity>> $completion) {
    final String _sql = "SELECT * FROM annotations";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AnnotationEntity>>() {
      @Override
      public List<AnnotationEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationType");
          final int _cursorIndexOfMarkColor = CursorUtil.getColumnIndexOrThrow(_cursor, "markColor");
          final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final List<AnnotationEntity> _result = new ArrayList<AnnotationEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AnnotationEntity _item_1;
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final AnnotationKind _tmpType;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfType);
            }
            _tmpType = __converters.stringToType(_tmp);
            final MarkColor _tmpMarkColor;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMarkColor)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMarkColor);
            }
            _tmpMarkColor = __converters.stringToNullableLevel(_tmp_1);
            final long _tmpUpdateTimestamp;
            _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
            final SyncState _tmpSyncState;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfSyncState);
            _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp_2);
            _item_1 = new AnnotationEntity(_tmpUuid,_tmpType,_tmpMarkColor,_tmpUpdateTimestamp,_tmpSyncState);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Counts annotations whose syncState differs from the argument; re-runs only when the
   * annotations table changes.
   */
  @Override
  public Flow<Integer> getNonSyncedAnnotationsCount(final SyncState exceptSyncState) {
    final String _sql = "SELECT COUNT(*) FROM annotations WHERE syncState != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (exceptSyncState == null) {
      _statement.bindNull(_argIndex);
    } else {
      final String _tmp = __AnnotationDaoImpl_SyncState_enumToString(exceptSyncState);
      _statement.bindString(_argIndex, _tmp);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"annotations"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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

  /**
   * Returns annotations that have a place in the given version; an annotation with two places in
   * that version appears twice, and annotations without a place in it are absent.
   */
  @Override
  public Object getAnnotationsByPage(final long versionId,
      final Continuation<? super List<AnnotationEntity>> $completion) {
    // versionId exists only in annotation_places, so the filter applies to the place side of the
    // join.
    final String _sql = "SELECT * FROM annotations INNER JOIN annotation_places ON annotations.uuid = annotation_places.annotationUuid WHERE versionId = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, versionId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AnnotationEntity>>() {
      @Override
      public List<AnnotationEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // uuid exists only in annotations, so this index points at the annotation key; place
          // columns in the joined rows are not read.
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationType");
          final int _cursorIndexOfMarkColor = CursorUtil.getColumnIndexOrThrow(_cursor, "markColor");
          final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final List<AnnotationEntity> _result = new ArrayList<AnnotationEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AnnotationEntity _item_1;
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final AnnotationKind _tmpType;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfType);
            }
            _tmpType = __converters.stringToType(_tmp);
            final MarkColor _tmpMarkColor;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMarkColor)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMarkColor);
            }
            _tmpMarkColor = __converters.stringToNullableLevel(_tmp_1);
            final long _tmpUpdateTimestamp;
            _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
            final SyncState _tmpSyncState;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfSyncState);
            _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp_2);
            _item_1 = new AnnotationEntity(_tmpUuid,_tmpType,_tmpMarkColor,_tmpUpdateTimestamp,_tmpSyncState);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Emits the first place of the given annotation in the given version, bundled with that
   * annotation and its folders, or null when there is none.
   */
  @Override
  public Flow<PlacedAnnotationEntity> getAnnotationByPageAndUuid(final long versionId,
      final String uuid) {
    // The SQL names uuid first and versionId second, so binding order is uuid at 1 and versionId
    // at 2, the reverse of the parameter list.
    final String _sql = "SELECT * FROM annotation_places WHERE annotationUuid = ? AND versionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, versionId);
    // Watches annotations, the link table and annotationFolders as well as annotation_places,
    // since the helper queries read all four.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"annotations",
        "annotationFoldersToAnnotations","annotationFolders","annotation_places"}, new Callable<PlacedAnnotationEntity>() {
      @Override
      public PlacedAnnotationEntity call() throws Exception {
        // The main select and both helper queries run in one transaction so they read the same
        // snapshot.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationPlaceUuid");
            final int _cursorIndexOfAnnotationUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationUuid");
            final int _cursorIndexOfVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "versionId");
            final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationPlaceSyncState");
            final int _cursorIndexOfPageFromIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageFromIndex");
            final int _cursorIndexOfPageToIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageToIndex");
            final int _cursorIndexOfWordStartIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "worldStartIndex");
            final int _cursorIndexOfWordEndIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "worldEndIndex");
            final int _cursorIndexOfAnnotatedText = CursorUtil.getColumnIndexOrThrow(_cursor, "annotatedText");
            // Keys are annotation uuids; ArrayMap keeps each key once, so places sharing an
            // annotation cause only one lookup.
            final ArrayMap<String, AnnotationEntity> _collectionAnnotation2 = new ArrayMap<String, AnnotationEntity>();
            final ArrayMap<String, ArrayList<AnnotationFolderEntity>> _collectionFolder = new ArrayMap<String, ArrayList<AnnotationFolderEntity>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfAnnotationUuid);
              // Null is a placeholder that the annotation helper replaces with the loaded entity.
              _collectionAnnotation2.put(_tmpKey, null);
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfAnnotationUuid);
              // Each distinct annotation uuid gets one empty list, created once, which the folder
              // helper appends to in place.
              ArrayList<AnnotationFolderEntity> _tmpFolderCollection = _collectionFolder.get(_tmpKey_1);
              if (_tmpFolderCollection == null) {
                _tmpFolderCollection = new ArrayList<AnnotationFolderEntity>();
                _collectionFolder.put(_tmpKey_1, _tmpFolderCollection);
              }
            }
            // Rewinds the cursor to before the first row after the key-collecting pass.
            _cursor.moveToPosition(-1);
            // Both helpers read only their own map and run separate queries, so their order does
            // not matter.
            __fetchRelationshipAnnotationsAsAnnotationEntity(_collectionAnnotation2);
            __fetchRelationshipAnnotationFoldersAsAnnotationFolderEntity(_collectionFolder);
            final PlacedAnnotationEntity _result;
            // Only the first row becomes the result; other rows contributed only keys to the maps.
            if (_cursor.moveToFirst()) {
              final String _tmpUuid;
              if (_cursor.isNull(_cursorIndexOfUuid)) {
                _tmpUuid = null;
              } else {
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
              }
              final String _tmpAnnotationUuid;
              if (_cursor.isNull(_cursorIndexOfAnnotationUuid)) {
                _tmpAnnotationUuid = null;
              } else {
                _tmpAnnotationUuid = _cursor.getString(_cursorIndexOfAnnotationUuid);
              }
              final long _tmpVersionId;
              _tmpVersionId = _cursor.getLong(_cursorIndexOfVersionId);
              final long _tmpUpdateTimestamp;
              _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
              final SyncState _tmpSyncState;
              final String _tmp;
              // The place's own state comes from annotationPlaceSyncState, not from the
              // annotation's syncState column.
              _tmp = _cursor.getString(_cursorIndexOfSyncState);
              _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp);
              final int _tmpPageFromIndex;
              _tmpPageFromIndex = _cursor.getInt(_cursorIndexOfPageFromIndex);
              final int _tmpPageToIndex;
              _tmpPageToIndex = _cursor.getInt(_cursorIndexOfPageToIndex);
              final int _tmpWordStartIndex;
              _tmpWordStartIndex = _cursor.getInt(_cursorIndexOfWordStartIndex);
              final int _tmpWordEndIndex;
              _tmpWordEndIndex = _cursor.getInt(_cursorIndexOfWordEndIndex);
              final String _tmpAnnotatedText;
              if (_cursor.isNull(_cursorIndexOfAnnotatedText)) {
                _tmpAnnotatedText = null;
              } else {
                _tmpAnnotatedText = _cursor.getString(_cursorIndexOfAnnotatedText);
              }
              final AnnotationPlaceEntity _tmpPlace = new AnnotationPlaceEntity(_tmpUuid,_tmpAnnotationUuid,_tmpVersionId,_tmpUpdateTimestamp,_tmpSyncState,_tmpPageFromIndex,_tmpPageToIndex,_tmpWordStartIndex,_tmpWordEndIndex,_tmpAnnotatedText);
              final AnnotationEntity _tmpAnnotation;
              // Stays null when the annotations table has no row for this uuid, since the helper
              // only fills keys it finds.
              _tmpAnnotation = _collectionAnnotation2.get(_cursor.getString(_cursorIndexOfAnnotationUuid));
              final ArrayList<AnnotationFolderEntity> _tmpAnnotationVal;
              final ArrayList<AnnotationFolderEntity> _tmpAnnotationVal2 = _collectionFolder.get(_cursor.getString(_cursorIndexOfAnnotationUuid));
              // Fallback empty list; every collected key already has a list, so this guards a key
              // that was not collected.
              if (_tmpAnnotationVal2 == null) {
                _tmpAnnotationVal = new ArrayList<AnnotationFolderEntity>();
              } else {
                _tmpAnnotationVal = _tmpAnnotationVal2;
              }
              _result = new PlacedAnnotationEntity(_tmpPlace,_tmpAnnotation,_tmpAnnotationVal);
            } else {
              _result = null;
            }
            // Marked successful only after the result is built, so a failing helper query ends the
            // transaction without commit.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits every place of the given kind in the version that covers pageIndex, with its annotation,
   * folders and attachments.
   */
  @Override
  public Flow<List<PlacedAnnotationWithAllAttachmentsEntity>> getAllGraphicAnnotationForPage(
      final long versionId, final int pageIndex, final AnnotationKind type) {
    // Bounds are inclusive: with pageIndex 4, a place from 3 to 5 matches and a place from 5 to 7
    // does not.
    final String _sql = "SELECT * FROM annotation_places INNER JOIN annotations ON annotation_places.annotationUuid = annotations.uuid WHERE versionId = ? AND (pageFromIndex  <= ? AND pageToIndex >= ?) AND annotationType = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // pageIndex is bound twice, at 2 and 3, because the range test uses it on both sides.
    _statement.bindLong(_argIndex, versionId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, pageIndex);
    _argIndex = 3;
    _statement.bindLong(_argIndex, pageIndex);
    _argIndex = 4;
    // A null converter result binds NULL, so annotationType = NULL matches nothing and the list is
    // empty.
    final String _tmp = __converters.typeToString(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // Adds annotation_attachments to the watched tables because this result also carries
    // attachments.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"annotations",
        "annotationFoldersToAnnotations","annotationFolders","annotation_attachments","annotation_places"}, new Callable<List<PlacedAnnotationWithAllAttachmentsEntity>>() {
      @Override
      public List<PlacedAnnotationWithAllAttachmentsEntity> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationPlaceUuid");
            final int _cursorIndexOfAnnotationUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationUuid");
            final int _cursorIndexOfVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "versionId");
            final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationPlaceSyncState");
            final int _cursorIndexOfPageFromIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageFromIndex");
            final int _cursorIndexOfPageToIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageToIndex");
            final int _cursorIndexOfWordStartIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "worldStartIndex");
            final int _cursorIndexOfWordEndIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "worldEndIndex");
            final int _cursorIndexOfAnnotatedText = CursorUtil.getColumnIndexOrThrow(_cursor, "annotatedText");
            final ArrayMap<String, AnnotationEntity> _collectionAnnotation = new ArrayMap<String, AnnotationEntity>();
            final ArrayMap<String, ArrayList<AnnotationFolderEntity>> _collectionFolder = new ArrayMap<String, ArrayList<AnnotationFolderEntity>>();
            // A third map, keyed like the others, receives attachments per annotation uuid.
            final ArrayMap<String, ArrayList<AnnotationAttachmentEntity>> _collectionAnnotationAttachment = new ArrayMap<String, ArrayList<AnnotationAttachmentEntity>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfAnnotationUuid);
              _collectionAnnotation.put(_tmpKey, null);
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfAnnotationUuid);
              ArrayList<AnnotationFolderEntity> _tmpFolderCollection = _collectionFolder.get(_tmpKey_1);
              if (_tmpFolderCollection == null) {
                _tmpFolderCollection = new ArrayList<AnnotationFolderEntity>();
                _collectionFolder.put(_tmpKey_1, _tmpFolderCollection);
              }
              // Attachment lists are created per distinct annotation uuid, the same way as folder
              // lists.
              final String _tmpKey_2 = _cursor.getString(_cursorIndexOfAnnotationUuid);
              ArrayList<AnnotationAttachmentEntity> _tmpAttachmentCollection = _collectionAnnotationAttachment.get(_tmpKey_2);
              if (_tmpAttachmentCollection == null) {
                _tmpAttachmentCollection = new ArrayList<AnnotationAttachmentEntity>();
                _collectionAnnotationAttachment.put(_tmpKey_2, _tmpAttachmentCollection);
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipAnnotationsAsAnnotationEntity(_collectionAnnotation);
            __fetchRelationshipAnnotationFoldersAsAnnotationFolderEntity(_collectionFolder);
            // Loads attachments for all collected uuids in batches of at most 999 keys.
            __fetchRelationshipAnnotationAttachmentsAsAnnotationAttachmentEntity(_collectionAnnotationAttachment);
            // One output item per joined row, so two places of the same annotation on this page
            // give two items sharing the same folder and attachment lists.
            final List<PlacedAnnotationWithAllAttachmentsEntity> _result = new ArrayList<PlacedAnnotationWithAllAttachmentsEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final PlacedAnnotationWithAllAttachmentsEntity _item;
              final String _tmpUuid;
              if (_cursor.isNull(_cursorIndexOfUuid)) {
                _tmpUuid = null;
              } else {
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
              }
              final String _tmpAnnotationUuid;
              if (_cursor.isNull(_cursorIndexOfAnnotationUuid)) {
                _tmpAnnotationUuid = null;
              } else {
                _tmpAnnotationUuid = _cursor.getString(_cursorIndexOfAnnotationUuid);
              }
              final long _tmpVersionId;
              _tmpVersionId = _cursor.getLong(_cursorIndexOfVersionId);
              final long _tmpUpdateTimestamp;
              _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
              final SyncState _tmpSyncState;
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfSyncState);
              _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp);
              final int _tmpPageFromIndex;
              _tmpPageFromIndex = _cursor.getInt(_cursorIndexOfPageFromIndex);
              final int _tmpPageToIndex;
              _tmpPageToIndex = _cursor.getInt(_cursorIndexOfPageToIndex);
              final int _tmpWordStartIndex;
              _tmpWordStartIndex = _cursor.getInt(_cursorIndexOfWordStartIndex);
              final int _tmpWordEndIndex;
              _tmpWordEndIndex = _cursor.getInt(_cursorIndexOfWordEndIndex);
              final String _tmpAnnotatedText;
              if (_cursor.isNull(_cursorIndexOfAnnotatedText)) {
                _tmpAnnotatedText = null;
              } else {
                _tmpAnnotatedText = _cursor.getString(_cursorIndexOfAnnotatedText);
              }
              final AnnotationPlaceEntity _tmpPlace = new AnnotationPlaceEntity(_tmpUuid,_tmpAnnotationUuid,_tmpVersionId,_tmpUpdateTimestamp,_tmpSyncState,_tmpPageFromIndex,_tmpPageToIndex,_tmpWordStartIndex,_tmpWordEndIndex,_tmpAnnotatedText);
              final AnnotationEntity _tmpAnnotation;
              _tmpAnnotation = _collectionAnnotation.get(_cursor.getString(_cursorIndexOfAnnotationUuid));
              final ArrayList<AnnotationFolderEntity> _tmpAnnotationVal;
              final ArrayList<AnnotationFolderEntity> _tmpAnnotationVal2 = _collectionFolder.get(_cursor.getString(_cursorIndexOfAnnotationUuid));
              if (_tmpAnnotationVal2 == null) {
                _tmpAnnotationVal = new ArrayList<AnnotationFolderEntity>();
              } else {
                _tmpAnnotationVal = _tmpAnnotationVal2;
              }
              final ArrayList<AnnotationAttachmentEntity> _tmpAttachmentsVal;
              final ArrayList<AnnotationAttachmentEntity> _tmpAttachmentsVal2 = _collectionAnnotationAttachment.get(_cursor.getString(_cursorIndexOfAnnotationUuid));
              if (_tmpAttachmentsVal2 == null) {
                _tmpAttachmentsVal = new ArrayList<AnnotationAttachmentEntity>();
              } else {
                _tmpAttachmentsVal = _tmpAttachmentsVal2;
              }
              // Constructor order: place, annotation, folders, attachments.
              _item = new PlacedAnnotationWithAllAttachmentsEntity(_tmpPlace,_tmpAnnotation,_tmpAnnotationVal,_tmpAttachmentsVal);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same SQL and bindings as getAllGraphicAnnotationForPage, but emits only the first matching row
   * or null; the SQL has no ORDER BY, so which row comes first is up to SQLite.
   */
  @Override
  public Flow<PlacedAnnotationWithAllAttachmentsEntity> getBaseGraphicAnnotationForPage(
      final long versionId, final int pageIndex, final AnnotationKind type) {
    final String _sql = "SELECT * FROM annotation_places INNER JOIN annotations ON annotation_places.annotationUuid = annotations.uuid WHERE versionId = ? AND (pageFromIndex  <= ? AND pageToIndex >= ?) AND annotationType = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, versionId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, pageIndex);
    _argIndex = 3;
    _statement.bindLong(_argIndex, pageIndex);
    _argIndex = 4;
    // The kind is converted once here and bound at position 4.
    final String _tmp = __converters.typeToString(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return CoroutinesRoom.createFlow(__db, true, new String[] {"annotations",
        "annotationFoldersToAnnotations","annotationFolders","annotation_attachments","annotation_places"}, new Callable<PlacedAnnotationWithAllAttachmentsEntity>() {
      @Override
      public PlacedAnnotationWithAllAttachmentsEntity call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationPlaceUuid");
            final int _cursorIndexOfAnnotationUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationUuid");
            final int _cursorIndexOfVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "versionId");
            final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationPlaceSyncState");
            final int _cursorIndexOfPageFromIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageFromIndex");
            final int _cursorIndexOfPageToIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageToIndex");
            final int _cursorIndexOfWordStartIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "worldStartIndex");
            final int _cursorIndexOfWordEndIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "worldEndIndex");
            final int _cursorIndexOfAnnotatedText = CursorUtil.getColumnIndexOrThrow(_cursor, "annotatedText");
            final ArrayMap<String, AnnotationEntity> _collectionAnnotation = new ArrayMap<String, AnnotationEntity>();
            final ArrayMap<String, ArrayList<AnnotationFolderEntity>> _collectionFolder = new ArrayMap<String, ArrayList<AnnotationFolderEntity>>();
            final ArrayMap<String, ArrayList<AnnotationAttachmentEntity>> _collectionAnnotationAttachment = new ArrayMap<String, ArrayList<AnnotationAttachmentEntity>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfAnnotationUuid);
              _collectionAnnotation.put(_tmpKey, null);
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfAnnotationUuid);
              ArrayList<AnnotationFolderEntity> _tmpFolderCollection = _collectionFolder.get(_tmpKey_1);
              if (_tmpFolderCollection == null) {
                _tmpFolderCollection = new ArrayList<AnnotationFolderEntity>();
                _collectionFolder.put(_tmpKey_1, _tmpFolderCollection);
              }
              final String _tmpKey_2 = _cursor.getString(_cursorIndexOfAnnotationUuid);
              ArrayList<AnnotationAttachmentEntity> _tmpAttachmentCollection = _collectionAnnotationAttachment.get(_tmpKey_2);
              if (_tmpAttachmentCollection == null) {
                _tmpAttachmentCollection = new ArrayList<AnnotationAttachmentEntity>();
                _collectionAnnotationAttachment.put(_tmpKey_2, _tmpAttachmentCollection);
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipAnnotationsAsAnnotationEntity(_collectionAnnotation);
            __fetchRelationshipAnnotationFoldersAsAnnotationFolderEntity(_collectionFolder);
            __fetchRelationshipAnnotationAttachmentsAsAnnotationAttachmentEntity(_collectionAnnotationAttachment);
            final PlacedAnnotationWithAllAttachmentsEntity _result;
            // Only the first row is assembled; folder and attachment maps were still filled for
            // all rows.
            if (_cursor.moveToFirst()) {
              final String _tmpUuid;
              if (_cursor.isNull(_cursorIndexOfUuid)) {
                _tmpUuid = null;
              } else {
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
              }
              final String _tmpAnnotationUuid;
              if (_cursor.isNull(_cursorIndexOfAnnotationUuid)) {
                _tmpAnnotationUuid = null;
              } else {
                _tmpAnnotationUuid = _cursor.getString(_cursorIndexOfAnnotationUuid);
              }
              final long _tmpVersionId;
              _tmpVersionId = _cursor.getLong(_cursorIndexOfVersionId);
              final long _tmpUpdateTimestamp;
              _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
              final SyncState _tmpSyncState;
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfSyncState);
              _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp);
              final int _tmpPageFromIndex;
              _tmpPageFromIndex = _cursor.getInt(_cursorIndexOfPageFromIndex);
              final int _tmpPageToIndex;
              _tmpPageToIndex = _cursor.getInt(_cursorIndexOfPageToIndex);
              final int _tmpWordStartIndex;
              _tmpWordStartIndex = _cursor.getInt(_cursorIndexOfWordStartIndex);
              final int _tmpWordEndIndex;
              _tmpWordEndIndex = _cursor.getInt(_cursorIndexOfWordEndIndex);
              final String _tmpAnnotatedText;
              if (_cursor.isNull(_cursorIndexOfAnnotatedText)) {
                _tmpAnnotatedText = null;
              } else {
                _tmpAnnotatedText = _cursor.getString(_cursorIndexOfAnnotatedText);
              }
              final AnnotationPlaceEntity _tmpPlace = new AnnotationPlaceEntity(_tmpUuid,_tmpAnnotationUuid,_tmpVersionId,_tmpUpdateTimestamp,_tmpSyncState,_tmpPageFromIndex,_tmpPageToIndex,_tmpWordStartIndex,_tmpWordEndIndex,_tmpAnnotatedText);
              final AnnotationEntity _tmpAnnotation;
              _tmpAnnotation = _collectionAnnotation.get(_cursor.getString(_cursorIndexOfAnnotationUuid));
              final ArrayList<AnnotationFolderEntity> _tmpAnnotationVal;
              final ArrayList<AnnotationFolderEntity> _tmpAnnotationVal2 = _collectionFolder.get(_cursor.getString(_cursorIndexOfAnnotationUuid));
              if (_tmpAnnotationVal2 == null) {
                _tmpAnnotationVal = new ArrayList<AnnotationFolderEntity>();
              } else {
                _tmpAnnotationVal = _tmpAnnotationVal2;
              }
              final ArrayList<AnnotationAttachmentEntity> _tmpAttachmentsVal;
              final ArrayList<AnnotationAttachmentEntity> _tmpAttachmentsVal2 = _collectionAnnotationAttachment.get(_cursor.getString(_cursorIndexOfAnnotationUuid));
              if (_tmpAttachmentsVal2 == null) {
                _tmpAttachmentsVal = new ArrayList<AnnotationAttachmentEntity>();
              } else {
                _tmpAttachmentsVal = _tmpAttachmentsVal2;
              }
              _result = new PlacedAnnotationWithAllAttachmentsEntity(_tmpPlace,_tmpAnnotation,_tmpAnnotationVal,_tmpAttachmentsVal);
            } else {
              _result = null;
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits places of any listed kind in the version that cover pageIndex, excluding annotations
   * whose syncState equals exceptSyncState; folders are attached but not attachments.
   */
  @Override
  public Flow<List<PlacedAnnotationEntity>> getRegularAnnotationsFromPage(final long versionId,
      final int pageIndex, final List<? extends AnnotationKind> types, final SyncState exceptSyncState) {
    // The SQL is built per call because the IN list grows with the number of kinds.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM annotation_places INNER JOIN annotations ON annotation_places.annotationUuid = annotations.uuid WHERE versionId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND (pageFromIndex <= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND pageToIndex >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(") AND annotationType IN (");
    // Two kinds give the SQL IN (?,?) here, so the later placeholders shift by the list size.
    final int _inputSize = types.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // syncState exists only in annotations, so this excludes by the annotation's state, not the
    // place's.
    _stringBuilder.append(") AND syncState != ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // Three fixed arguments before the list and one after; with two kinds this is 3 + 2 + 1 = 6
    // slots.
    final int _argCount = 3 + _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, versionId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, pageIndex);
    _argIndex = 3;
    _statement.bindLong(_argIndex, pageIndex);
    _argIndex = 4;
    // Kinds bind from position 4 upward; with two kinds they take 4 and 5.
    for (AnnotationKind _item : types) {
      final String _tmp = __converters.typeToString(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp);
      }
      _argIndex++;
    }
    // Recomputed from the list size rather than taken from the loop, so the state lands at 4 + n,
    // which is 6 for two kinds.
    _argIndex = 4 + _inputSize;
    if (exceptSyncState == null) {
      _statement.bindNull(_argIndex);
    } else {
      final String _tmp_1 = __AnnotationDaoImpl_SyncState_enumToString(exceptSyncState);
      _statement.bindString(_argIndex, _tmp_1);
    }
    // annotation_attachments is not watched because the result carries no attachments.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"annotations",
        "annotationFoldersToAnnotations","annotationFolders","annotation_places"}, new Callable<List<PlacedAnnotationEntity>>() {
      @Override
      public List<PlacedAnnotationEntity> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationPlaceUuid");
            final int _cursorIndexOfAnnotationUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationUuid");
            final int _cursorIndexOfVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "versionId");
            final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationPlaceSyncState");
            final int _cursorIndexOfPageFromIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageFromIndex");
            final int _cursorIndexOfPageToIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageToIndex");
            final int _cursorIndexOfWordStartIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "worldStartIndex");
            final int _cursorIndexOfWordEndIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "worldEndIndex");
            final int _cursorIndexOfAnnotatedText = CursorUtil.getColumnIndexOrThrow(_cursor, "annotatedText");
            final ArrayMap<String, AnnotationEntity> _collectionAnnotation = new ArrayMap<String, AnnotationEntity>();
            final ArrayMap<String, ArrayList<AnnotationFolderEntity>> _collectionFolder = new ArrayMap<String, ArrayList<AnnotationFolderEntity>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfAnnotationUuid);
              _collectionAnnotation.put(_tmpKey, null);
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfAnnotationUuid);
              ArrayList<AnnotationFolderEntity> _tmpFolderCollection = _collectionFolder.get(_tmpKey_1);
              if (_tmpFolderCollection == null) {
                _tmpFolderCollection = new ArrayList<AnnotationFolderEntity>();
                _collectionFolder.put(_tmpKey_1, _tmpFolderCollection);
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipAnnotationsAsAnnotationEntity(_collectionAnnotation);
            __fetchRelationshipAnnotationFoldersAsAnnotationFolderEntity(_collectionFolder);
            // One item per joined row; the list keeps cursor order.
            final List<PlacedAnnotationEntity> _result = new ArrayList<PlacedAnnotationEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final PlacedAnnotationEntity _item_1;
              final String _tmpUuid;
              if (_cursor.isNull(_cursorIndexOfUuid)) {
                _tmpUuid = null;
              } else {
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
              }
              final String _tmpAnnotationUuid;
              if (_cursor.isNull(_cursorIndexOfAnnotationUuid)) {
                _tmpAnnotationUuid = null;
              } else {
                _tmpAnnotationUuid = _cursor.getString(_cursorIndexOfAnnotationUuid);
              }
              final long _tmpVersionId;
              _tmpVersionId = _cursor.getLong(_cursorIndexOfVersionId);
              final long _tmpUpdateTimestamp;
              _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
              final SyncState _tmpSyncState;
              final String _tmp_2;
              _tmp_2 = _cursor.getString(_cursorIndexOfSyncState);
              _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp_2);
              final int _tmpPageFromIndex;
              _tmpPageFromIndex = _cursor.getInt(_cursorIndexOfPageFromIndex);
              final int _tmpPageToIndex;
              _tmpPageToIndex = _cursor.getInt(_cursorIndexOfPageToIndex);
              final int _tmpWordStartIndex;
              _tmpWordStartIndex = _cursor.getInt(_cursorIndexOfWordStartIndex);
              final int _tmpWordEndIndex;
              _tmpWordEndIndex = _cursor.getInt(_cursorIndexOfWordEndIndex);
              final String _tmpAnnotatedText;
              if (_cursor.isNull(_cursorIndexOfAnnotatedText)) {
                _tmpAnnotatedText = null;
              } else {
                _tmpAnnotatedText = _cursor.getString(_cursorIndexOfAnnotatedText);
              }
              final AnnotationPlaceEntity _tmpPlace = new AnnotationPlaceEntity(_tmpUuid,_tmpAnnotationUuid,_tmpVersionId,_tmpUpdateTimestamp,_tmpSyncState,_tmpPageFromIndex,_tmpPageToIndex,_tmpWordStartIndex,_tmpWordEndIndex,_tmpAnnotatedText);
              final AnnotationEntity _tmpAnnotation;
              _tmpAnnotation = _collectionAnnotation.get(_cursor.getString(_cursorIndexOfAnnotationUuid));
              final ArrayList<AnnotationFolderEntity> _tmpFoldersVal;
              final ArrayList<AnnotationFolderEntity> _tmpFoldersVal_1 = _collectionFolder.get(_cursor.getString(_cursorIndexOfAnnotationUuid));
              if (_tmpFoldersVal_1 == null) {
                _tmpFoldersVal = new ArrayList<AnnotationFolderEntity>();
              } else {
                _tmpFoldersVal = _tmpFoldersVal_1;
              }
              // Constructor order: place, annotation, folders.
              _item_1 = new PlacedAnnotationEntity(_tmpPlace,_tmpAnnotation,_tmpFoldersVal);
              _result.add(_item_1);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits every place in the version whose annotation has one of the listed kinds and a syncState
   * other than exceptSyncState, across all pages, with folders and attachments.
   */
  @Override
  public Flow<List<PlacedAnnotationWithAllAttachmentsEntity>> getRegularAnnotationsWithAttachments(
      final long versionId, final List<? extends AnnotationKind> types,
      final SyncState exceptSyncState) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM annotation_places INNER JOIN annotations ON annotation_places.annotationUuid = annotations.uuid WHERE versionId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND annotationType IN (");
    final int _inputSize = types.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND syncState != ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // One version argument, one per kind, one state argument; three kinds make 1 + 3 + 1 = 5
    // slots.
    final int _argCount = 1 + _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, versionId);
    _argIndex = 2;
    // Kinds bind from position 2; with three kinds they take 2, 3 and 4.
    for (AnnotationKind _item : types) {
      final String _tmp = __converters.typeToString(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp);
      }
      _argIndex++;
    }
    // The state goes last at 2 + n, which is 5 for three kinds.
    _argIndex = 2 + _inputSize;
    if (exceptSyncState == null) {
      _statement.bindNull(_argIndex);
    } else {
      final String _tmp_1 = __AnnotationDaoImpl_SyncState_enumToString(exceptSyncState);
      _statement.bindString(_argIndex, _tmp_1);
    }
    // Watches all five tables because annotations, folders, links, attachments and places all feed
    // the result.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"annotations",
        "annotationFoldersToAnnotations","annotationFolders","annotation_attachments","annotation_places"}, new Callable<List<PlacedAnnotationWithAllAttachmentsEntity>>() {
      @Override
      public List<PlacedAnnotationWithAllAttachmentsEntity> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationPlaceUuid");
            final int _cursorIndexOfAnnotationUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationUuid");
            final int _cursorIndexOfVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "versionId");
            final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationPlaceSyncState");
            final int _cursorIndexOfPageFromIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageFromIndex");
            final int _cursorIndexOfPageToIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageToIndex");
            final int _cursorIndexOfWordStartIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "worldStartIndex");
            final int _cursorIndexOfWordEndIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "worldEndIndex");
            final int _cursorIndexOfAnnotatedText = CursorUtil.getColumnIndexOrThrow(_cursor, "annotatedText");
            final ArrayMap<String, AnnotationEntity> _collectionAnnotation = new ArrayMap<String, AnnotationEntity>();
            final ArrayMap<String, ArrayList<AnnotationFolderEntity>> _collectionFolder = new ArrayMap<String, ArrayList<AnnotationFolderEntity>>();
            final ArrayMap<String, ArrayList<AnnotationAttachmentEntity>> _collectionAnnotationAttachment = new ArrayMap<String, ArrayList<AnnotationAttachmentEntity>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfAnnotationUuid);
              _collectionAnnotation.put(_tmpKey, null);
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfAnnotationUuid);
              ArrayList<AnnotationFolderEntity> _tmpFolderCollection = _collectionFolder.get(_tmpKey_1);
              if (_tmpFolderCollection == null) {
                _tmpFolderCollection = new ArrayList<AnnotationFolderEntity>();
                _collectionFolder.put(_tmpKey_1, _tmpFolderCollection);
              }
              final String _tmpKey_2 = _cursor.getString(_cursorIndexOfAnnotationUuid);
              ArrayList<AnnotationAttachmentEntity> _tmpAttachmentCollection = _collectionAnnotationAttachment.get(_tmpKey_2);
              if (_tmpAttachmentCollection == null) {
                _tmpAttachmentCollection = new ArrayList<AnnotationAttachmentEntity>();
                _collectionAnnotationAttachment.put(_tmpKey_2, _tmpAttachmentCollection);
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipAnnotationsAsAnnotationEntity(_collectionAnnotation);
            __fetchRelationshipAnnotationFoldersAsAnnotationFolderEntity(_collectionFolder);
            __fetchRelationshipAnnotationAttachmentsAsAnnotationAttachmentEntity(_collectionAnnotationAttachment);
            // Items follow cursor order; each carries the shared per-annotation folder and
            // attachment lists.
            final List<PlacedAnnotationWithAllAttachmentsEntity> _result = new ArrayList<PlacedAnnotationWithAllAttachmentsEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final PlacedAnnotationWithAllAttachmentsEntity _item_1;
              final String _tmpUuid;
              if (_cursor.isNull(_cursorIndexOfUuid)) {
                _tmpUuid = null;
              } else {
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
              }
              final String _tmpAnnotationUuid;
              if (_cursor.isNull(_cursorIndexOfAnnotationUuid)) {
                _tmpAnnotationUuid = null;
              } else {
                _tmpAnnotationUuid = _cursor.getString(_cursorIndexOfAnnotationUuid);
              }
              final long _tmpVersionId;
              _tmpVersionId = _cursor.getLong(_cursorIndexOfVersionId);
              final long _tmpUpdateTimestamp;
              _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
              final SyncState _tmpSyncState;
              final String _tmp_2;
              _tmp_2 = _cursor.getString(_cursorIndexOfSyncState);
              _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp_2);
              final int _tmpPageFromIndex;
              _tmpPageFromIndex = _cursor.getInt(_cursorIndexOfPageFromIndex);
              final int _tmpPageToIndex;
              _tmpPageToIndex = _cursor.getInt(_cursorIndexOfPageToIndex);
              final int _tmpWordStartIndex;
              _tmpWordStartIndex = _cursor.getInt(_cursorIndexOfWordStartIndex);
              final int _tmpWordEndIndex;
              _tmpWordEndIndex = _cursor.getInt(_cursorIndexOfWordEndIndex);
              final String _tmpAnnotatedText;
              if (_cursor.isNull(_cursorIndexOfAnnotatedText)) {
                _tmpAnnotatedText = null;
              } else {
                _tmpAnnotatedText = _cursor.getString(_cursorIndexOfAnnotatedText);
              }
              final AnnotationPlaceEntity _tmpPlace = new AnnotationPlaceEntity(_tmpUuid,_tmpAnnotationUuid,_tmpVersionId,_tmpUpdateTimestamp,_tmpSyncState,_tmpPageFromIndex,_tmpPageToIndex,_tmpWordStartIndex,_tmpWordEndIndex,_tmpAnnotatedText);
              final AnnotationEntity _tmpAnnotation;
              _tmpAnnotation = _collectionAnnotation.get(_cursor.getString(_cursorIndexOfAnnotationUuid));
              final ArrayList<AnnotationFolderEntity> _tmpAnnotationVal;
              final ArrayList<AnnotationFolderEntity> _tmpAnnotationVal2 = _collectionFolder.get(_cursor.getString(_cursorIndexOfAnnotationUuid));
              if (_tmpAnnotationVal2 == null) {
                _tmpAnnotationVal = new ArrayList<AnnotationFolderEntity>();
              } else {
                _tmpAnnotationVal = _tmpAnnotationVal2;
              }
              final ArrayList<AnnotationAttachmentEntity> _tmpAttachmentsVal;
              final ArrayList<AnnotationAttachmentEntity> _tmpAttachmentsVal2 = _collectionAnnotationAttachment.get(_cursor.getString(_cursorIndexOfAnnotationUuid));
              if (_tmpAttachmentsVal2 == null) {
                _tmpAttachmentsVal = new ArrayList<AnnotationAttachmentEntity>();
              } else {
                _tmpAttachmentsVal = _tmpAttachmentsVal2;
              }
              _item_1 = new PlacedAnnotationWithAllAttachmentsEntity(_tmpPlace,_tmpAnnotation,_tmpAnnotationVal,_tmpAttachmentsVal);
              _result.add(_item_1);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits places of one kind in the version that cover pageIndex and whose annotation's syncState
   * is not exceptSyncState, with folders and attachments.
   */
  @Override
  public Flow<List<PlacedAnnotationWithAllAttachmentsEntity>> getBookmarkAnnotationFromPage(
      final long versionId, final int pageIndex, final AnnotationKind type,
      final SyncState exceptSyncState) {
    // A place without an annotations row gets NULL annotationType and syncState from the LEFT
    // JOIN; both comparisons then fail, so such places are left out.
    final String _sql = "SELECT * FROM annotation_places LEFT JOIN annotations ON annotation_places.annotationUuid = annotations.uuid WHERE versionId = ? AND (pageFromIndex <= ? AND pageToIndex >= ?) AND annotationType = ? AND syncState != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, versionId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, pageIndex);
    _argIndex = 3;
    _statement.bindLong(_argIndex, pageIndex);
    _argIndex = 4;
    final String _tmp = __converters.typeToString(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // Position 5 takes the excluded state; a null state binds NULL and != NULL excludes every row.
    _argIndex = 5;
    if (exceptSyncState == null) {
      _statement.bindNull(_argIndex);
    } else {
      final String _tmp_1 = __AnnotationDaoImpl_SyncState_enumToString(exceptSyncState);
      _statement.bindString(_argIndex, _tmp_1);
    }
    return CoroutinesRoom.createFlow(__db, true, new String[] {"annotations",
        "annotationFoldersToAnnotations","annotationFolders","annotation_attachments","annotation_places"}, new Callable<List<PlacedAnnotationWithAllAttachmentsEntity>>() {
      @Override
      public List<PlacedAnnotationWithAllAttachmentsEntity> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationPlaceUuid");
            final int _cursorIndexOfAnnotationUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationUuid");
            final int _cursorIndexOfVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "versionId");
            final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationPlaceSyncState");
            final int _cursorIndexOfPageFromIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageFromIndex");
            final int _cursorIndexOfPageToIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageToIndex");
            final int _cursorIndexOfWordStartIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "worldStartIndex");
            final int _cursorIndexOfWordEndIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "worldEndIndex");
            final int _cursorIndexOfAnnotatedText = CursorUtil.getColumnIndexOrThrow(_cursor, "annotatedText");
            final ArrayMap<String, AnnotationEntity> _collectionAnnotation = new ArrayMap<String, AnnotationEntity>();
            final ArrayMap<String, ArrayList<AnnotationFolderEntity>> _collectionFolder = new ArrayMap<String, ArrayList<AnnotationFolderEntity>>();
            final ArrayMap<String, ArrayList<AnnotationAttachmentEntity>> _collectionAnnotationAttachment = new ArrayMap<String, ArrayList<AnnotationAttachmentEntity>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfAnnotationUuid);
              _collectionAnnotation.put(_tmpKey, null);
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfAnnotationUuid);
              ArrayList<AnnotationFolderEntity> _tmpFolderCollection = _collectionFolder.get(_tmpKey_1);
              if (_tmpFolderCollection == null) {
                _tmpFolderCollection = new ArrayList<AnnotationFolderEntity>();
                _collectionFolder.put(_tmpKey_1, _tmpFolderCollection);
              }
              final String _tmpKey_2 = _cursor.getString(_cursorIndexOfAnnotationUuid);
              ArrayList<AnnotationAttachmentEntity> _tmpAttachmentCollection = _collectionAnnotationAttachment.get(_tmpKey_2);
              if (_tmpAttachmentCollection == null) {
                _tmpAttachmentCollection = new ArrayList<AnnotationAttachmentEntity>();
                _collectionAnnotationAttachment.put(_tmpKey_2, _tmpAttachmentCollection);
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipAnnotationsAsAnnotationEntity(_collectionAnnotation);
            __fetchRelationshipAnnotationFoldersAsAnnotationFolderEntity(_collectionFolder);
            __fetchRelationshipAnnotationAttachmentsAsAnnotationAttachmentEntity(_collectionAnnotationAttachment);
            // Built the same way as the other list readers: one item per row in cursor order.
            final List<PlacedAnnotationWithAllAttachmentsEntity> _result = new ArrayList<PlacedAnnotationWithAllAttachmentsEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final PlacedAnnotationWithAllAttachmentsEntity _item;
              final String _tmpUuid;
              if (_cursor.isNull(_cursorIndexOfUuid)) {
                _tmpUuid = null;
              } else {
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
              }
              final String _tmpAnnotationUuid;
              if (_cursor.isNull(_cursorIndexOfAnnotationUuid)) {
                _tmpAnnotationUuid = null;
              } else {
                _tmpAnnotationUuid = _cursor.getString(_cursorIndexOfAnnotationUuid);
              }
              final long _tmpVersionId;
              _tmpVersionId = _cursor.getLong(_cursorIndexOfVersionId);
              final long _tmpUpdateTimestamp;
              _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
              final SyncState _tmpSyncState;
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfSyncState);
              _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp);
              final int _tmpPageFromIndex;
              _tmpPageFromIndex = _cursor.getInt(_cursorIndexOfPageFromIndex);
              final int _tmpPageToIndex;
              _tmpPageToIndex = _cursor.getInt(_cursorIndexOfPageToIndex);
              final int _tmpWordStartIndex;
              _tmpWordStartIndex = _cursor.getInt(_cursorIndexOfWordStartIndex);
              final int _tmpWordEndIndex;
              _tmpWordEndIndex = _cursor.getInt(_cursorIndexOfWordEndIndex);
              final String _tmpAnnotatedText;
              if (_cursor.isNull(_cursorIndexOfAnnotatedText)) {
                _tmpAnnotatedText = null;
              } else {
                _tmpAnnotatedText = _cursor.getString(_cursorIndexOfAnnotatedText);
              }
              final AnnotationPlaceEntity _tmpPlace = new AnnotationPlaceEntity(_tmpUuid,_tmpAnnotationUuid,_tmpVersionId,_tmpUpdateTimestamp,_tmpSyncState,_tmpPageFromIndex,_tmpPageToIndex,_tmpWordStartIndex,_tmpWordEndIndex,_tmpAnnotatedText);
              final AnnotationEntity _tmpAnnotation;
              _tmpAnnotation = _collectionAnnotation.get(_cursor.getString(_cursorIndexOfAnnotationUuid));
              final ArrayList<AnnotationFolderEntity> _tmpAnnotationVal;
              final ArrayList<AnnotationFolderEntity> _tmpAnnotationVal2 = _collectionFolder.get(_cursor.getString(_cursorIndexOfAnnotationUuid));
              if (_tmpAnnotationVal2 == null) {
                _tmpAnnotationVal = new ArrayList<AnnotationFolderEntity>();
              } else {
                _tmpAnnotationVal = _tmpAnnotationVal2;
              }
              final ArrayList<AnnotationAttachmentEntity> _tmpAttachmentsVal;
              final ArrayList<AnnotationAttachmentEntity> _tmpAttachmentsVal2 = _collectionAnnotationAttachment.get(_cursor.getString(_cursorIndexOfAnnotationUuid));
              if (_tmpAttachmentsVal2 == null) {
                _tmpAttachmentsVal = new ArrayList<AnnotationAttachmentEntity>();
              } else {
                _tmpAttachmentsVal = _tmpAttachmentsVal2;
              }
              _item = new PlacedAnnotationWithAllAttachmentsEntity(_tmpPlace,_tmpAnnotation,_tmpAnnotationVal,_tmpAttachmentsVal);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits every place of one kind in the version, on any page, whose annotation's syncState is not
   * exceptSyncState.
   */
  @Override
  public Flow<List<PlacedAnnotationWithAllAttachmentsEntity>> getBookmarkAnnotationForVersion(
      final long versionId, final AnnotationKind type, final SyncState exceptSyncState) {
    final String _sql = "SELECT * FROM annotation_places LEFT JOIN annotations ON annotation_places.annotationUuid = annotations.uuid WHERE versionId = ? AND annotationType = ? AND syncState != ?";
    // Three slots: version, kind and excluded state.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, versionId);
    _argIndex = 2;
    final String _tmp = __converters.typeToString(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // The state is bound last at position 3, following the order of the WHERE clause.
    _argIndex = 3;
    if (exceptSyncState == null) {
      _statement.bindNull(_argIndex);
    } else {
      final String _tmp_1 = __AnnotationDaoImpl_SyncState_enumToString(exceptSyncState);
      _statement.bindString(_argIndex, _tmp_1);
    }
    return CoroutinesRoom.createFlow(__db, true, new String[] {"annotations",
        "annotationFoldersToAnnotations","annotationFolders","annotation_attachments","annotation_places"}, new Callable<List<PlacedAnnotationWithAllAttachmentsEntity>>() {
      @Override
      public List<PlacedAnnotationWithAllAttachmentsEntity> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationPlaceUuid");
            final int _cursorIndexOfAnnotationUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationUuid");
            final int _cursorIndexOfVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "versionId");
            final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationPlaceSyncState");
            final int _cursorIndexOfPageFromIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageFromIndex");
            final int _cursorIndexOfPageToIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageToIndex");
            final int _cursorIndexOfWordStartIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "worldStartIndex");
            final int _cursorIndexOfWordEndIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "worldEndIndex");
            final int _cursorIndexOfAnnotatedText = CursorUtil.getColumnIndexOrThrow(_cursor, "annotatedText");
            final ArrayMap<String, AnnotationEntity> _collectionAnnotation = new ArrayMap<String, AnnotationEntity>();
            final ArrayMap<String, ArrayList<AnnotationFolderEntity>> _collectionFolder = new ArrayMap<String, ArrayList<AnnotationFolderEntity>>();
            final ArrayMap<String, ArrayList<AnnotationAttachmentEntity>> _collectionAnnotationAttachment = new ArrayMap<String, ArrayList<AnnotationAttachmentEntity>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfAnnotationUuid);
              _collectionAnnotation.put(_tmpKey, null);
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfAnnotationUuid);
              ArrayList<AnnotationFolderEntity> _tmpFolderCollection = _collectionFolder.get(_tmpKey_1);
              if (_tmpFolderCollection == null) {
                _tmpFolderCollection = new ArrayList<AnnotationFolderEntity>();
                _collectionFolder.put(_tmpKey_1, _tmpFolderCollection);
              }
              final String _tmpKey_2 = _cursor.getString(_cursorIndexOfAnnotationUuid);
              ArrayList<AnnotationAttachmentEntity> _tmpAttachmentCollection = _collectionAnnotationAttachment.get(_tmpKey_2);
              if (_tmpAttachmentCollection == null) {
                _tmpAttachmentCollection = new ArrayList<AnnotationAttachmentEntity>();
                _collectionAnnotationAttachment.put(_tmpKey_2, _tmpAttachmentCollection);
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipAnnotationsAsAnnotationEntity(_collectionAnnotation);
            __fetchRelationshipAnnotationFoldersAsAnnotationFolderEntity(_collectionFolder);
            __fetchRelationshipAnnotationAttachmentsAsAnnotationAttachmentEntity(_collectionAnnotationAttachment);
            // One item per row; places of one annotation share its folder and attachment lists.
            final List<PlacedAnnotationWithAllAttachmentsEntity> _result = new ArrayList<PlacedAnnotationWithAllAttachmentsEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final PlacedAnnotationWithAllAttachmentsEntity _item;
              final String _tmpUuid;
              if (_cursor.isNull(_cursorIndexOfUuid)) {
                _tmpUuid = null;
              } else {
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
              }
              final String _tmpAnnotationUuid;
              if (_cursor.isNull(_cursorIndexOfAnnotationUuid)) {
                _tmpAnnotationUuid = null;
              } else {
                _tmpAnnotationUuid = _cursor.getString(_cursorIndexOfAnnotationUuid);
              }
              final long _tmpVersionId;
              _tmpVersionId = _cursor.getLong(_cursorIndexOfVersionId);
              final long _tmpUpdateTimestamp;
              _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
              final SyncState _tmpSyncState;
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfSyncState);
              _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp);
              final int _tmpPageFromIndex;
              _tmpPageFromIndex = _cursor.getInt(_cursorIndexOfPageFromIndex);
              final int _tmpPageToIndex;
              _tmpPageToIndex = _cursor.getInt(_cursorIndexOfPageToIndex);
              final int _tmpWordStartIndex;
              _tmpWordStartIndex = _cursor.getInt(_cursorIndexOfWordStartIndex);
              final int _tmpWordEndIndex;
              _tmpWordEndIndex = _cursor.getInt(_cursorIndexOfWordEndIndex);
              final String _tmpAnnotatedText;
              if (_cursor.isNull(_cursorIndexOfAnnotatedText)) {
                _tmpAnnotatedText = null;
              } else {
                _tmpAnnotatedText = _cursor.getString(_cursorIndexOfAnnotatedText);
              }
              final AnnotationPlaceEntity _tmpPlace = new AnnotationPlaceEntity(_tmpUuid,_tmpAnnotationUuid,_tmpVersionId,_tmpUpdateTimestamp,_tmpSyncState,_tmpPageFromIndex,_tmpPageToIndex,_tmpWordStartIndex,_tmpWordEndIndex,_tmpAnnotatedText);
              final AnnotationEntity _tmpAnnotation;
              _tmpAnnotation = _collectionAnnotation.get(_cursor.getString(_cursorIndexOfAnnotationUuid));
              final ArrayList<AnnotationFolderEntity> _tmpAnnotationVal;
              final ArrayList<AnnotationFolderEntity> _tmpAnnotationVal2 = _collectionFolder.get(_cursor.getString(_cursorIndexOfAnnotationUuid));
              if (_tmpAnnotationVal2 == null) {
                _tmpAnnotationVal = new ArrayList<AnnotationFolderEntity>();
              } else {
                _tmpAnnotationVal = _tmpAnnotationVal2;
              }
              final ArrayList<AnnotationAttachmentEntity> _tmpAttachmentsVal;
              final ArrayList<AnnotationAttachmentEntity> _tmpAttachmentsVal2 = _collectionAnnotationAttachment.get(_cursor.getString(_cursorIndexOfAnnotationUuid));
              if (_tmpAttachmentsVal2 == null) {
                _tmpAttachmentsVal = new ArrayList<AnnotationAttachmentEntity>();
              } else {
                _tmpAttachmentsVal = _tmpAttachmentsVal2;
              }
              _item = new PlacedAnnotationWithAllAttachmentsEntity(_tmpPlace,_tmpAnnotation,_tmpAnnotationVal,_tmpAttachmentsVal);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Reads every place once without joins; the places come back as plain entities.
   */
  @Override
  public Object getAllPlaces(
      final Continuation<? super List<AnnotationPlaceEntity>> $completion) {
    final String _sql = "SELECT * FROM annotation_places";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AnnotationPlaceEntity>>() {
      @Override
      public List<AnnotationPlaceEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The entity's uuid is read from annotationPlaceUuid, matching how the adapters write
          // it.
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationPlaceUuid");
          final int _cursorIndexOfAnnotationUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationUuid");
          final int _cursorIndexOfVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "versionId");
          final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationPlaceSyncState");
          final int _cursorIndexOfPageFromIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageFromIndex");
          final int _cursorIndexOfPageToIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageToIndex");
          final int _cursorIndexOfWordStartIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "worldStartIndex");
          final int _cursorIndexOfWordEndIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "worldEndIndex");
          final int _cursorIndexOfAnnotatedText = CursorUtil.getColumnIndexOrThrow(_cursor, "annotatedText");
          final List<AnnotationPlaceEntity> _result = new ArrayList<AnnotationPlaceEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AnnotationPlaceEntity _item;
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpAnnotationUuid;
            if (_cursor.isNull(_cursorIndexOfAnnotationUuid)) {
              _tmpAnnotationUuid = null;
            } else {
              _tmpAnnotationUuid = _cursor.getString(_cursorIndexOfAnnotationUuid);
            }
            final long _tmpVersionId;
            _tmpVersionId = _cursor.getLong(_cursorIndexOfVersionId);
            final long _tmpUpdateTimestamp;
            _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
            final SyncState _tmpSyncState;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSyncState);
            // The place state is read from annotationPlaceSyncState and decoded by the same
            // converter used for every SyncState column.
            _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp);
            final int _tmpPageFromIndex;
            _tmpPageFromIndex = _cursor.getInt(_cursorIndexOfPageFromIndex);
            final int _tmpPageToIndex;
            _tmpPageToIndex = _cursor.getInt(_cursorIndexOfPageToIndex);
            final int _tmpWordStartIndex;
            _tmpWordStartIndex = _cursor.getInt(_cursorIndexOfWordStartIndex);
            final int _tmpWordEndIndex;
            _tmpWordEndIndex = _cursor.getInt(_cursorIndexOfWordEndIndex);
            final String _tmpAnnotatedText;
            if (_cursor.isNull(_cursorIndexOfAnnotatedText)) {
              _tmpAnnotatedText = null;
            } else {
              _tmpAnnotatedText = _cursor.getString(_cursorIndexOfAnnotatedText);
            }
            // Constructor order: uuid, annotation uuid, version, timestamp, state, page from, page
            // to, word start, word end, text.
            _item = new AnnotationPlaceEntity(_tmpUuid,_tmpAnnotationUuid,_tmpVersionId,_tmpUpdateTimestamp,_tmpSyncState,_tmpPageFromIndex,_tmpPageToIndex,_tmpWordStartIndex,_tmpWordEndIndex,_tmpAnnotatedText);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns every place of one annotation across all versions; a null uuid returns an empty list.
   */
  @Override
  public Object getPlacesForAnnotation(final String annotationUuid,
      final Continuation<? super List<AnnotationPlaceEntity>> $completion) {
    final String _sql = "SELECT * FROM annotation_places WHERE annotationUuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (annotationUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, annotationUuid);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AnnotationPlaceEntity>>() {
      @Override
      public List<AnnotationPlaceEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationPlaceUuid");
          final int _cursorIndexOfAnnotationUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationUuid");
          final int _cursorIndexOfVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "versionId");
          final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationPlaceSyncState");
          final int _cursorIndexOfPageFromIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageFromIndex");
          final int _cursorIndexOfPageToIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageToIndex");
          final int _cursorIndexOfWordStartIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "worldStartIndex");
          final int _cursorIndexOfWordEndIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "worldEndIndex");
          final int _cursorIndexOfAnnotatedText = CursorUtil.getColumnIndexOrThrow(_cursor, "annotatedText");
          final List<AnnotationPlaceEntity> _result = new ArrayList<AnnotationPlaceEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AnnotationPlaceEntity _item_1;
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpAnnotationUuid;
            if (_cursor.isNull(_cursorIndexOfAnnotationUuid)) {
              _tmpAnnotationUuid = null;
            } else {
              _tmpAnnotationUuid = _cursor.getString(_cursorIndexOfAnnotationUuid);
            }
            final long _tmpVersionId;
            _tmpVersionId = _cursor.getLong(_cursorIndexOfVersionId);
            final long _tmpUpdateTimestamp;
            _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
            final SyncState _tmpSyncState;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSyncState);
            _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp);
            final int _tmpPageFromIndex;
            _tmpPageFromIndex = _cursor.getInt(_cursorIndexOfPageFromIndex);
            final int _tmpPageToIndex;
            _tmpPageToIndex = _cursor.getInt(_cursorIndexOfPageToIndex);
            final int _tmpWordStartIndex;
            _tmpWordStartIndex = _cursor.getInt(_cursorIndexOfWordStartIndex);
            final int _tmpWordEndIndex;
            _tmpWordEndIndex = _cursor.getInt(_cursorIndexOfWordEndIndex);
            final String _tmpAnnotatedText;
            if (_cursor.isNull(_cursorIndexOfAnnotatedText)) {
              _tmpAnnotatedText = null;
            } else {
              _tmpAnnotatedText = _cursor.getString(_cursorIndexOfAnnotatedText);
            }
            _item_1 = new AnnotationPlaceEntity(_tmpUuid,_tmpAnnotationUuid,_tmpVersionId,_tmpUpdateTimestamp,_tmpSyncState,_tmpPageFromIndex,_tmpPageToIndex,_tmpWordStartIndex,_tmpWordEndIndex,_tmpAnnotatedText);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns places whose own annotationPlaceSyncState equals the argument, whatever state their
   * annotation is in.
   */
  @Override
  public Object getPlacesBySyncState(final SyncState syncState,
      final Continuation<? super List<AnnotationPlaceEntity>> $completion) {
    final String _sql = "SELECT * FROM annotation_places WHERE annotationPlaceSyncState = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (syncState == null) {
      _statement.bindNull(_argIndex);
    } else {
      final String _tmp = __AnnotationDaoImpl_SyncState_enumToString(syncState);
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AnnotationPlaceEntity>>() {
      @Override
      public List<AnnotationPlaceEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationPlaceUuid");
          final int _cursorIndexOfAnnotationUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationUuid");
          final int _cursorIndexOfVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "versionId");
          final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationPlaceSyncState");
          final int _cursorIndexOfPageFromIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageFromIndex");
          final int _cursorIndexOfPageToIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pageToIndex");
          final int _cursorIndexOfWordStartIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "worldStartIndex");
          final int _cursorIndexOfWordEndIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "worldEndIndex");
          final int _cursorIndexOfAnnotatedText = CursorUtil.getColumnIndexOrThrow(_cursor, "annotatedText");
          final List<AnnotationPlaceEntity> _result = new ArrayList<AnnotationPlaceEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AnnotationPlaceEntity _item_1;
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpAnnotationUuid;
            if (_cursor.isNull(_cursorIndexOfAnnotationUuid)) {
              _tmpAnnotationUuid = null;
            } else {
              _tmpAnnotationUuid = _cursor.getString(_cursorIndexOfAnnotationUuid);
            }
            final long _tmpVersionId;
            _tmpVersionId = _cursor.getLong(_cursorIndexOfVersionId);
            final long _tmpUpdateTimestamp;
            _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
            final SyncState _tmpSyncState;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSyncState);
            _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp);
            final int _tmpPageFromIndex;
            _tmpPageFromIndex = _cursor.getInt(_cursorIndexOfPageFromIndex);
            final int _tmpPageToIndex;
            _tmpPageToIndex = _cursor.getInt(_cursorIndexOfPageToIndex);
            final int _tmpWordStartIndex;
            _tmpWordStartIndex = _cursor.getInt(_cursorIndexOfWordStartIndex);
            final int _tmpWordEndIndex;
            _tmpWordEndIndex = _cursor.getInt(_cursorIndexOfWordEndIndex);
            final String _tmpAnnotatedText;
            if (_cursor.isNull(_cursorIndexOfAnnotatedText)) {
              _tmpAnnotatedText = null;
            } else {
              _tmpAnnotatedText = _cursor.getString(_cursorIndexOfAnnotatedText);
            }
            _item_1 = new AnnotationPlaceEntity(_tmpUuid,_tmpAnnotationUuid,_tmpVersionId,_tmpUpdateTimestamp,_tmpSyncState,_tmpPageFromIndex,_tmpPageToIndex,_tmpWordStartIndex,_tmpWordEndIndex,_tmpAnnotatedText);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns the place uuids whose annotationPlaceSyncState equals the argument; any state can be
   * passed, not only Deleted.
   */
  @Override
  public Object getDeletedAnnotationPlacesUuids(final SyncState syncState,
      final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT annotationPlaceUuid FROM annotation_places WHERE annotationPlaceSyncState = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (syncState == null) {
      _statement.bindNull(_argIndex);
    } else {
      final String _tmp = __AnnotationDaoImpl_SyncState_enumToString(syncState);
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each row holds a single column, the place uuid, read by index 0.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns attachments whose syncState equals the argument.
   */
  @Override
  public Object getAttachmentsBySyncState(final SyncState syncState,
      final Continuation<? super List<AnnotationAttachmentEntity>> $completion) {
    final String _sql = "SELECT * FROM annotation_attachments WHERE syncState = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (syncState == null) {
      _statement.bindNull(_argIndex);
    } else {
      final String _tmp = __AnnotationDaoImpl_SyncState_enumToString(syncState);
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AnnotationAttachmentEntity>>() {
      @Override
      public List<AnnotationAttachmentEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfAnnotationUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationUuid");
          final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final List<AnnotationAttachmentEntity> _result = new ArrayList<AnnotationAttachmentEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AnnotationAttachmentEntity _item_1;
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpAnnotationUuid;
            if (_cursor.isNull(_cursorIndexOfAnnotationUuid)) {
              _tmpAnnotationUuid = null;
            } else {
              _tmpAnnotationUuid = _cursor.getString(_cursorIndexOfAnnotationUuid);
            }
            final AnnotationAttachmentEntity.ContentType _tmpContentType;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfContentType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfContentType);
            }
            // The content type text is decoded by the shared converter's nested type method.
            _tmpContentType = __converters.stringToNestedType(_tmp);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final long _tmpUpdateTimestamp;
            _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
            final SyncState _tmpSyncState;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSyncState);
            _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp_1);
            // Constructor order: uuid, annotation uuid, content type, content, timestamp, state.
            _item_1 = new AnnotationAttachmentEntity(_tmpUuid,_tmpAnnotationUuid,_tmpContentType,_tmpContent,_tmpUpdateTimestamp,_tmpSyncState);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Counts places whose annotationPlaceSyncState differs from the argument; re-runs only when
   * annotation_places changes.
   */
  @Override
  public Flow<Integer> getNonSyncedAnnotationPlacesCount(final SyncState exceptSyncState) {
    final String _sql = "SELECT COUNT(*) FROM annotation_places WHERE annotationPlaceSyncState != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (exceptSyncState == null) {
      _statement.bindNull(_argIndex);
    } else {
      final String _tmp = __AnnotationDaoImpl_SyncState_enumToString(exceptSyncState);
      _statement.bindString(_argIndex, _tmp);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"annotation_places"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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

  /**
   * Counts attachments whose syncState differs from the argument; re-runs only when
   * annotation_attachments changes.
   */
  @Override
  public Flow<Integer> getNonSyncedAnnotationAttachmentsCount(final SyncState exceptSyncState) {
    final String _sql = "SELECT COUNT(*) FROM annotation_attachments WHERE syncState != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (exceptSyncState == null) {
      _statement.bindNull(_argIndex);
    } else {
      final String _tmp = __AnnotationDaoImpl_SyncState_enumToString(exceptSyncState);
      _statement.bindString(_argIndex, _tmp);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"annotation_attachments"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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

  /**
   * Returns uuids of annotations whose syncState equals the argument; any state can be passed.
   */
  @Override
  public Object getDeletedAnnotationsUuids(final SyncState syncState,
      final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT uuid FROM annotations WHERE syncState = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (syncState == null) {
      _statement.bindNull(_argIndex);
    } else {
      final String _tmp = __AnnotationDaoImpl_SyncState_enumToString(syncState);
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns uuids of folders whose syncState equals the argument.
   */
  @Override
  public Object getDeletedAnnotationFolderUuids(final SyncState syncState,
      final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT uuid FROM annotationFolders WHERE syncState = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (syncState == null) {
      _statement.bindNull(_argIndex);
    } else {
      final String _tmp = __AnnotationDaoImpl_SyncState_enumToString(syncState);
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Removes all folder links of one annotation using the shared statement; the annotation and
   * folder rows remain.
   */
  @Override
  public Object deleteFolderRelationsForAnnotation(final String annotationUuid,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquire hands back the cached compiled statement, or a new one if it is already in use
        // elsewhere, so concurrent calls do not share bindings.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        int _argIndex = 1;
        // A null uuid binds NULL, and annotationUuid = NULL matches nothing, so no link is
        // deleted.
        if (annotationUuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, annotationUuid);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released after the transaction ends and even on failure, so the cached statement
          // becomes available again.
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Returns annotations whose syncState equals the argument, each paired with its raw link rows
   * from annotationFoldersToAnnotations rather than folder entities.
   */
  @Override
  public Object getTagsBySyncState(final SyncState syncState,
      final Continuation<? super List<AnnotationWithFoldersEntity>> $completion) {
    final String _sql = "SELECT * FROM annotations WHERE syncState = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (syncState == null) {
      _statement.bindNull(_argIndex);
    } else {
      final String _tmp = __AnnotationDaoImpl_SyncState_enumToString(syncState);
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs on the transaction path so the annotation select and the link select see the same data.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<AnnotationWithFoldersEntity>>() {
      @Override
      public List<AnnotationWithFoldersEntity> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationType");
            final int _cursorIndexOfMarkColor = CursorUtil.getColumnIndexOrThrow(_cursor, "markColor");
            final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
            // Keyed by annotation uuid, with one empty list per annotation for the link helper to
            // fill.
            final ArrayMap<String, ArrayList<AnnotationToAnnotationFolderEntity>> _collectionFolderRelation = new ArrayMap<String, ArrayList<AnnotationToAnnotationFolderEntity>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfUuid);
              ArrayList<AnnotationToAnnotationFolderEntity> _tmpFolderRelationCollection = _collectionFolderRelation.get(_tmpKey);
              if (_tmpFolderRelationCollection == null) {
                _tmpFolderRelationCollection = new ArrayList<AnnotationToAnnotationFolderEntity>();
                _collectionFolderRelation.put(_tmpKey, _tmpFolderRelationCollection);
              }
            }
            // Rewinds before the second pass, which builds one output item per annotation row.
            _cursor.moveToPosition(-1);
            // Loads link rows for all collected uuids, at most 999 keys per query.
            __fetchRelationshipAnnotationFoldersToAnnotationsAsAnnotationToAnnotationFolderEntity(_collectionFolderRelation);
            final List<AnnotationWithFoldersEntity> _result = new ArrayList<AnnotationWithFoldersEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final AnnotationWithFoldersEntity _item;
              final String _tmpUuid;
              if (_cursor.isNull(_cursorIndexOfUuid)) {
                _tmpUuid = null;
              } else {
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
              }
              final AnnotationKind _tmpType;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfType);
              }
              _tmpType = __converters.stringToType(_tmp);
              final MarkColor _tmpMarkColor;
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfMarkColor)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfMarkColor);
              }
              _tmpMarkColor = __converters.stringToNullableLevel(_tmp_1);
              final long _tmpUpdateTimestamp;
              _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
              final SyncState _tmpSyncState;
              final String _tmp_2;
              _tmp_2 = _cursor.getString(_cursorIndexOfSyncState);
              _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp_2);
              // The annotation is built directly from this row; only the links come from the
              // helper.
              final AnnotationEntity _tmpAnnotation = new AnnotationEntity(_tmpUuid,_tmpType,_tmpMarkColor,_tmpUpdateTimestamp,_tmpSyncState);
              final ArrayList<AnnotationToAnnotationFolderEntity> _tmpAnnotationVal;
              final ArrayList<AnnotationToAnnotationFolderEntity> _tmpAnnotationVal2 = _collectionFolderRelation.get(_cursor.getString(_cursorIndexOfUuid));
              if (_tmpAnnotationVal2 == null) {
                _tmpAnnotationVal = new ArrayList<AnnotationToAnnotationFolderEntity>();
              } else {
                _tmpAnnotationVal = _tmpAnnotationVal2;
              }
              // An annotation with no links gets an empty list, never null.
              _item = new AnnotationWithFoldersEntity(_tmpAnnotation,_tmpAnnotationVal);
              _result.add(_item);
            }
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

  /**
   * Emits the attachments of one annotation whose syncState differs from the argument; a null uuid
   * or a null state gives empty lists.
   */
  @Override
  public Flow<List<AnnotationAttachmentEntity>> getDisplayedAnnotationAttachments(
      final String uuid, final SyncState syncState) {
    final String _sql = "SELECT * FROM annotation_attachments WHERE annotationUuid = ? AND syncState != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    // Position 2 is the excluded state; annotationUuid and state must bind in the SQL's order.
    _argIndex = 2;
    if (syncState == null) {
      _statement.bindNull(_argIndex);
    } else {
      final String _tmp = __AnnotationDaoImpl_SyncState_enumToString(syncState);
      _statement.bindString(_argIndex, _tmp);
    }
    // Watches only annotation_attachments, so changes to the annotation itself do not trigger a
    // new emission.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"annotation_attachments"}, new Callable<List<AnnotationAttachmentEntity>>() {
      @Override
      public List<AnnotationAttachmentEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfAnnotationUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationUuid");
          final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final List<AnnotationAttachmentEntity> _result = new ArrayList<AnnotationAttachmentEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AnnotationAttachmentEntity _item;
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpAnnotationUuid;
            if (_cursor.isNull(_cursorIndexOfAnnotationUuid)) {
              _tmpAnnotationUuid = null;
            } else {
              _tmpAnnotationUuid = _cursor.getString(_cursorIndexOfAnnotationUuid);
            }
            final AnnotationAttachmentEntity.ContentType _tmpContentType;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfContentType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfContentType);
            }
            _tmpContentType = __converters.stringToNestedType(_tmp);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final long _tmpUpdateTimestamp;
            _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
            final SyncState _tmpSyncState;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSyncState);
            _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp_1);
            _item = new AnnotationAttachmentEntity(_tmpUuid,_tmpAnnotationUuid,_tmpContentType,_tmpContent,_tmpUpdateTimestamp,_tmpSyncState);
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

  /**
   * Emits every attachment of one annotation in any sync state, re-running when
   * annotation_attachments changes.
   */
  @Override
  public Flow<List<AnnotationAttachmentEntity>> getAttachmentsForAnnotation(final String uuid) {
    final String _sql = "SELECT * FROM annotation_attachments WHERE annotationUuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"annotation_attachments"}, new Callable<List<AnnotationAttachmentEntity>>() {
      @Override
      public List<AnnotationAttachmentEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfAnnotationUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationUuid");
          final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final List<AnnotationAttachmentEntity> _result = new ArrayList<AnnotationAttachmentEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AnnotationAttachmentEntity _item;
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpAnnotationUuid;
            if (_cursor.isNull(_cursorIndexOfAnnotationUuid)) {
              _tmpAnnotationUuid = null;
            } else {
              _tmpAnnotationUuid = _cursor.getString(_cursorIndexOfAnnotationUuid);
            }
            final AnnotationAttachmentEntity.ContentType _tmpContentType;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfContentType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfContentType);
            }
            _tmpContentType = __converters.stringToNestedType(_tmp);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final long _tmpUpdateTimestamp;
            _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
            final SyncState _tmpSyncState;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSyncState);
            _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp_1);
            _item = new AnnotationAttachmentEntity(_tmpUuid,_tmpAnnotationUuid,_tmpContentType,_tmpContent,_tmpUpdateTimestamp,_tmpSyncState);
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

  /**
   * Reads every attachment once, in any sync state.
   */
  @Override
  public Object getAllAttachments(
      final Continuation<? super List<AnnotationAttachmentEntity>> $completion) {
    final String _sql = "SELECT * FROM annotation_attachments";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AnnotationAttachmentEntity>>() {
      @Override
      public List<AnnotationAttachmentEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfAnnotationUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "annotationUuid");
          final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final List<AnnotationAttachmentEntity> _result = new ArrayList<AnnotationAttachmentEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AnnotationAttachmentEntity _item;
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpAnnotationUuid;
            if (_cursor.isNull(_cursorIndexOfAnnotationUuid)) {
              _tmpAnnotationUuid = null;
            } else {
              _tmpAnnotationUuid = _cursor.getString(_cursorIndexOfAnnotationUuid);
            }
            final AnnotationAttachmentEntity.ContentType _tmpContentType;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfContentType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfContentType);
            }
            _tmpContentType = __converters.stringToNestedType(_tmp);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final long _tmpUpdateTimestamp;
            _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
            final SyncState _tmpSyncState;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSyncState);
            _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp_1);
            _item = new AnnotationAttachmentEntity(_tmpUuid,_tmpAnnotationUuid,_tmpContentType,_tmpContent,_tmpUpdateTimestamp,_tmpSyncState);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns the uuids of attachments that are in the given state.
   */
  @Override
  public Object getDeletedAnnotationAttachmentsUuids(final SyncState syncState,
      final Continuation<? super List<String>> $completion) {
    // Equality test; a null state binds NULL, which equals nothing, so the list comes back empty.
    final String _sql = "SELECT uuid FROM annotation_attachments WHERE syncState = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (syncState == null) {
      _statement.bindNull(_argIndex);
    } else {
      final String _tmp = __AnnotationDaoImpl_SyncState_enumToString(syncState);
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns an empty list: no converter class has to be passed in from outside, since
   * EnumConverters is created directly in the field.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Maps each SyncState constant to its exact name; null maps to null so the callers can bind
   * NULL.
   */
  private String __AnnotationDaoImpl_SyncState_enumToString(final SyncState _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case New: return "New";
      case Modified: return "Modified";
      case Deleted: return "Deleted";
      case UpToDate: return "UpToDate";
      // Reached only by a constant with no case above; adding a SyncState value without a case
      // makes every write of it throw here.
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  /**
   * Reverses the mapping; matching is exact and case-sensitive, so stored text deleted in lower
   * case throws rather than mapping to Deleted.
   */
  private SyncState __AnnotationDaoImpl_SyncState_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "Deleted": return SyncState.Deleted;
      case "Modified": return SyncState.Modified;
      case "New": return SyncState.New;
      case "UpToDate": return SyncState.UpToDate;
      // Any stored text other than the four names throws, which aborts the whole read that met it.
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  /**
   * Fills the values of a map keyed by annotation uuid with the matching annotations rows; keys
   * with no row keep their null value.
   */
  private void __fetchRelationshipAnnotationsAsAnnotationEntity(
      final ArrayMap<String, AnnotationEntity> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // An empty map needs no query and returns at once.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Split into chunks of at most 999 keys to stay within the bind parameter limit
    if (_map.size() > 999) {
      // Inner batch map of up to 999 keys; its values start as null like the outer map's.
      ArrayMap<String, AnnotationEntity> _tmpInnerMap = new ArrayMap<String, AnnotationEntity>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Copies only the key; the recursive call fills the inner map's own value slots.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        // With 2500 keys this fires twice, after key 999 and after key 1998, and the remaining 502
        // are handled after the loop.
        if (_tmpIndex == 999) {
          __fetchRelationshipAnnotationsAsAnnotationEntity(_tmpInnerMap);
          // putAll copies the filled entities back into the caller's map, since the inner map
          // holds separate value slots; the list-based helpers skip this because they share list
          // objects.
          _map.putAll((java.util.Map<String, AnnotationEntity>) _tmpInnerMap);
          // A fresh map starts the next batch so the finished batch's keys are not queried again.
          _tmpInnerMap = new ArrayMap<String, AnnotationEntity>(999);
          _tmpIndex = 0;
        }
      }
      // Handles the last partial batch, such as the 502 keys left over from 2500.
      if(_tmpIndex > 0) {
        __fetchRelationshipAnnotationsAsAnnotationEntity(_tmpInnerMap);
        _map.putAll((java.util.Map<String, AnnotationEntity>) _tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The explicit column list fixes the order, so the hard-coded indexes 0 to 4 below line up
    // with it.
    _stringBuilder.append("SELECT `uuid`,`annotationType`,`markColor`,`updatedAt`,`syncState` FROM `annotations` WHERE `uuid` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // One slot per key; the batching above keeps this at 999 or fewer.
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Found by name; if the column were absent the method returns with every value still null.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "uuid");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfUuid = 0;
      final int _cursorIndexOfType = 1;
      final int _cursorIndexOfMarkColor = 2;
      final int _cursorIndexOfUpdateTimestamp = 3;
      final int _cursorIndexOfSyncState = 4;
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        // Only keys that were asked for are filled; a row for any other uuid is skipped.
        if (_map.containsKey(_tmpKey)) {
          final AnnotationEntity _item_1;
          final String _tmpUuid;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
          }
          final AnnotationKind _tmpType;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfType);
          }
          _tmpType = __converters.stringToType(_tmp);
          final MarkColor _tmpMarkColor;
          final String _tmp_1;
          if (_cursor.isNull(_cursorIndexOfMarkColor)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getString(_cursorIndexOfMarkColor);
          }
          _tmpMarkColor = __converters.stringToNullableLevel(_tmp_1);
          final long _tmpUpdateTimestamp;
          _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
          final SyncState _tmpSyncState;
          final String _tmp_2;
          _tmp_2 = _cursor.getString(_cursorIndexOfSyncState);
          _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp_2);
          _item_1 = new AnnotationEntity(_tmpUuid,_tmpType,_tmpMarkColor,_tmpUpdateTimestamp,_tmpSyncState);
          // Replaces the null placeholder for this key with the loaded entity.
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Appends to each annotation uuid's list every attachment whose annotationUuid matches it; one
   * annotation can collect many attachments.
   */
  private void __fetchRelationshipAnnotationAttachmentsAsAnnotationAttachmentEntity(
      final ArrayMap<String, ArrayList<AnnotationAttachmentEntity>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Split into chunks of at most 999 keys to stay within the bind parameter limit
    if (_map.size() > 999) {
      // Batch map for more than 999 keys; it holds the same list objects as the outer map.
      ArrayMap<String, ArrayList<AnnotationAttachmentEntity>> _tmpInnerMap = new ArrayMap<String, ArrayList<AnnotationAttachmentEntity>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Putting the outer list into the inner map means rows added during the recursive call
        // land in the caller's lists, so no copy back is needed.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipAnnotationAttachmentsAsAnnotationAttachmentEntity(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<AnnotationAttachmentEntity>>(999);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipAnnotationAttachmentsAsAnnotationAttachmentEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Matches attachments by annotationUuid, the key column of the relation, not by the
    // attachment's own uuid.
    _stringBuilder.append("SELECT `uuid`,`annotationUuid`,`contentType`,`content`,`updatedAt`,`syncState` FROM `annotation_attachments` WHERE `annotationUuid` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Located by name; if it is missing, the lists are left empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "annotationUuid");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfUuid = 0;
      final int _cursorIndexOfAnnotationUuid = 1;
      final int _cursorIndexOfContentType = 2;
      final int _cursorIndexOfContent = 3;
      final int _cursorIndexOfUpdateTimestamp = 4;
      final int _cursorIndexOfSyncState = 5;
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        // A row whose annotationUuid has no list in the map is skipped.
        final ArrayList<AnnotationAttachmentEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final AnnotationAttachmentEntity _item_1;
          final String _tmpUuid;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
          }
          final String _tmpAnnotationUuid;
          if (_cursor.isNull(_cursorIndexOfAnnotationUuid)) {
            _tmpAnnotationUuid = null;
          } else {
            _tmpAnnotationUuid = _cursor.getString(_cursorIndexOfAnnotationUuid);
          }
          final AnnotationAttachmentEntity.ContentType _tmpContentType;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfContentType)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfContentType);
          }
          _tmpContentType = __converters.stringToNestedType(_tmp);
          final String _tmpContent;
          if (_cursor.isNull(_cursorIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
          }
          final long _tmpUpdateTimestamp;
          _tmpUpdateTimestamp = _cursor.getLong(_cursorIndexOfUpdateTimestamp);
          final SyncState _tmpSyncState;
          final String _tmp_1;
          _tmp_1 = _cursor.getString(_cursorIndexOfSyncState);
          _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp_1);
          _item_1 = new AnnotationAttachmentEntity(_tmpUuid,_tmpAnnotationUuid,_tmpContentType,_tmpContent,_tmpUpdateTimestamp,_tmpSyncState);
          // Each matching row adds one attachment; list order follows the order in which the
          // database returns rows.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Appends to each annotation uuid's list the folders linked to it through
   * annotationFoldersToAnnotations.
   */
  private void __fetchRelationshipAnnotationFoldersAsAnnotationFolderEntity(
      final ArrayMap<String, ArrayList<AnnotationFolderEntity>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Split into chunks of at most 999 keys to stay within the bind parameter limit
    if (_map.size() > 999) {
      // Batch map sharing the outer lists, like the attachment helper.
      ArrayMap<String, ArrayList<AnnotationFolderEntity>> _tmpInnerMap = new ArrayMap<String, ArrayList<AnnotationFolderEntity>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Key and list are copied together so the recursive call fills the caller's list directly.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipAnnotationFoldersAsAnnotationFolderEntity(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<AnnotationFolderEntity>>(999);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipAnnotationFoldersAsAnnotationFolderEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Joins the link table to folders; each folder column is aliased to its own name, and the
    // link's annotationUuid is added last so each row can be matched to its annotation.
    _stringBuilder.append("SELECT `annotationFolders`.`uuid` AS `uuid`,`annotationFolders`.`title` AS `title`,`annotationFolders`.`own` AS `own`,`annotationFolders`.`shared` AS `shared`,`annotationFolders`.`sharing_name` AS `sharing_name`,`annotationFolders`.`version` AS `version`,`annotationFolders`.`syncState` AS `syncState`,_junction.`annotationUuid` FROM `annotationFoldersToAnnotations` AS _junction INNER JOIN `annotationFolders` ON (_junction.`annotationFolderUuid` = `annotationFolders`.`uuid`) WHERE _junction.`annotationUuid` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One placeholder per annotation uuid in this batch.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // The junction's annotationUuid is the last selected column
      final int _itemKeyIndex = 7;
      final int _cursorIndexOfUuid = 0;
      final int _cursorIndexOfTitle = 1;
      final int _cursorIndexOfOwned = 2;
      final int _cursorIndexOfShared = 3;
      final int _cursorIndexOfShareName = 4;
      final int _cursorIndexOfVersion = 5;
      final int _cursorIndexOfSyncState = 6;
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        // Looks up the list of the annotation this link row belongs to; rows for uuids outside the
        // map are skipped.
        final ArrayList<AnnotationFolderEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final AnnotationFolderEntity _item_1;
          final String _tmpUuid;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
          }
          final String _tmpTitle;
          if (_cursor.isNull(_cursorIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          }
          final boolean _tmpOwned;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfOwned);
          _tmpOwned = _tmp != 0;
          final boolean _tmpShared;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfShared);
          _tmpShared = _tmp_1 != 0;
          final String _tmpShareName;
          if (_cursor.isNull(_cursorIndexOfShareName)) {
            _tmpShareName = null;
          } else {
            _tmpShareName = _cursor.getString(_cursorIndexOfShareName);
          }
          final long _tmpVersion;
          _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
          final SyncState _tmpSyncState;
          final String _tmp_2;
          _tmp_2 = _cursor.getString(_cursorIndexOfSyncState);
          _tmpSyncState = __AnnotationDaoImpl_SyncState_stringToEnum(_tmp_2);
          _item_1 = new AnnotationFolderEntity(_tmpUuid,_tmpTitle,_tmpOwned,_tmpShared,_tmpShareName,_tmpVersion,_tmpSyncState);
          // A folder linked to two annotations in the map is built twice, once for each
          // annotation's list.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Appends to each annotation uuid's list its raw link rows, each a pair of annotation uuid and
   * folder uuid.
   */
  private void __fetchRelationshipAnnotationFoldersToAnnotationsAsAnnotationToAnnotationFolderEntity(
      final ArrayMap<String, ArrayList<AnnotationToAnnotationFolderEntity>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Split into chunks of at most 999 keys to stay within the bind parameter limit
    if (_map.size() > 999) {
      ArrayMap<String, ArrayList<AnnotationToAnnotationFolderEntity>> _tmpInnerMap = new ArrayMap<String, ArrayList<AnnotationToAnnotationFolderEntity>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Shares the outer lists with the batch map, so recursive calls fill the caller's lists in
        // place.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipAnnotationFoldersToAnnotationsAsAnnotationToAnnotationFolderEntity(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<AnnotationToAnnotationFolderEntity>>(999);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipAnnotationFoldersToAnnotationsAsAnnotationToAnnotationFolderEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Two-column select; indexes 0 and 1 below follow this column order.
    _stringBuilder.append("SELECT `annotationUuid`,`annotationFolderUuid` FROM `annotationFoldersToAnnotations` WHERE `annotationUuid` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Located by name; the key here is the same column as index 0.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "annotationUuid");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfAnnotationUuid = 0;
      final int _cursorIndexOfAnnotationFolderUuid = 1;
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        final ArrayList<AnnotationToAnnotationFolderEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final AnnotationToAnnotationFolderEntity _item_1;
          final String _tmpAnnotationUuid;
          if (_cursor.isNull(_cursorIndexOfAnnotationUuid)) {
            _tmpAnnotationUuid = null;
          } else {
            _tmpAnnotationUuid = _cursor.getString(_cursorIndexOfAnnotationUuid);
          }
          final String _tmpAnnotationFolderUuid;
          if (_cursor.isNull(_cursorIndexOfAnnotationFolderUuid)) {
            _tmpAnnotationFolderUuid = null;
          } else {
            _tmpAnnotationFolderUuid = _cursor.getString(_cursorIndexOfAnnotationFolderUuid);
          }
          // Each link row becomes one entity holding the annotation uuid and the folder uuid, in
          // that order.
          _item_1 = new AnnotationToAnnotationFolderEntity(_tmpAnnotationUuid,_tmpAnnotationFolderUuid);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
