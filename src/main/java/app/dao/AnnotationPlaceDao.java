/*
 * Stores annotation places in SQL and serves the sync flags on them: the constructor builds each
 * query once, and the finder methods run them with the bound arguments. Rows are split by the
 * is_new, modified, deleted and need_update flags, so new, modified and deleted places come back
 * from separate calls while countUnsynced totals them in one count. Every loaded place passes
 * through a row initializer that fills in missing annotated text from page content and writes it
 * back through this same DAO.
 */
package app.dao;

import com.cyvotra.mylbw.api.impl.dao.queries.ColumnListQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.EntityListQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.IntegerQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.UpdateQuery;
import com.cyvotra.mylbw.model.AnnotationPlace;

import java.sql.ResultSet;
import java.util.List;

import org.h2.util.StringUtils;

import app.reader.AppContext;
import app.reader.WordJoiner;
import app.source.AnnotationPlaceSource;
import reader.ContentRepository;

/**
 * Provides access and manipulation methods for annotation places stored
 */

public class AnnotationPlaceDao extends BaseDao<AnnotationPlace>  implements AnnotationPlaceSource {

    /**
     * Distinct start pages of one version's non-deleted places, ascending; GROUP BY makes each
     * page appear once even when several places start on it.
     */
    private final ColumnListQuery<AnnotationPlace, Integer> startPages;
    // annotations from pages[startPage, endPage]
    private final EntityListQuery<AnnotationPlace> pagesInRange;
    private final EntityListQuery<AnnotationPlace> byVersion;
    private final EntityListQuery<AnnotationPlace> newPlaces;
    private final ColumnListQuery<AnnotationPlace, String> uuidsNeedingUpdate;
    private final ColumnListQuery<AnnotationPlace, String> deletedUuids;
    private final UpdateQuery<AnnotationPlace> markDeleted;
    private final EntityListQuery<AnnotationPlace> modifiedPlaces;
    //places for annotation
    private final EntityListQuery<AnnotationPlace> byAnnotation;
    private final IntegerQuery<AnnotationPlace> countChanged;
    private final UpdateQuery<AnnotationPlace> deleteByUuid;
    private final UpdateQuery<AnnotationPlace> markDeletedForAnnotations;
    private final UpdateQuery<AnnotationPlace> deleteForAnnotations;
    private final UpdateQuery<AnnotationPlace> deleteByAnnotations;

    public AnnotationPlaceDao(AppContext appContext) {
        super(appContext, AnnotationPlace.class);
        // Passes this DAO as the save target, so filling in text while a row is read also persists
        // it.
        addRowMapper(new AnnotatedTextFiller(appContext.getPageData(), this));
        startPages = selectIdsQuery("SELECT start_page FROM {table} WHERE version_id=? "
                + " AND deleted=false "
                + " GROUP BY start_page ORDER BY start_page");
        // Overlap test: a place spanning pages 3 to 5 matches arguments (5, 4) since 3<=5 and
        // 5>=4, so the first argument caps start_page and the second floors end_page; deleted
        // places are not filtered out here.
        pagesInRange = selectQuery("SELECT {entity} FROM {table} WHERE version_id=? "
                + " AND (start_page<=? AND end_page>=?)");
        byVersion = selectQuery("SELECT {entity} FROM {table} WHERE version_id=? ");
        newPlaces = selectQuery("SELECT {entity} FROM {table} WHERE is_new=true AND deleted=false");
        uuidsNeedingUpdate = selectIdsQuery("SELECT uuid FROM {table} WHERE need_update=true ");
        deletedUuids = selectIdsQuery("SELECT uuid FROM {table} WHERE  deleted=true ");
        markDeleted = writeQuery("UPDATE {table} SET deleted=true  WHERE uuid=? ");
        // Excludes new places, so a place that is both new and modified is returned by findNew
        // only.
        modifiedPlaces = selectQuery("SELECT {entity} FROM {table} WHERE is_new=false  AND modified=true ");
        byAnnotation = selectQuery("SELECT {entity} FROM {table} WHERE annotation_uuid=? ");
        // Each row is counted once even when several of the three flags are set, because the
        // conditions are joined with OR.
        countChanged = countQuery("SELECT count(*) FROM {table} WHERE modified=true "
                + " OR is_new=true "
                + " OR deleted=true "
        );
        deleteByUuid = writeQuery("DELETE FROM {table} WHERE  uuid=? ");
        // Soft-deletes places whose uuid is in the supplied list, but only those whose annotation
        // is new or unmodified; deleteForAnnotations below applies the same condition with a hard
        // delete.
        markDeletedForAnnotations = writeQuery("UPDATE {table} SET deleted=true "
                + " WHERE EXISTS (SELECT NULL FROM annotation "
                + "WHERE {table}.annotation_uuid=annotation.uuid AND (annotation.is_new=true OR annotation.modified=false) "
                + "AND uuid in ({in_args}) )");
        deleteForAnnotations = writeQuery("DELETE FROM {table}"
                + " WHERE EXISTS (SELECT NULL FROM annotation "
                + "WHERE {table}.annotation_uuid=annotation.uuid AND (annotation.is_new=true OR annotation.modified=false) "
                + "AND uuid in ({in_args}) )");
        // Removes every place of the listed annotations without checking any flag.
        deleteByAnnotations = writeQuery("DELETE FROM {table} WHERE annotation_uuid in ({in_args})");
    }

    @Override
    public Integer countUnsynced() {
        return countChanged.execute();
    }

    @Override
    public List<String> findDeletedUuids() {
        return deletedUuids.execute();
    }

    @Override
    public List<String> findUuidsNeedingUpdate() {
        return uuidsNeedingUpdate.execute();
    }

    @Override
    public List<AnnotationPlace> findModified() {
        return modifiedPlaces.execute();
    }

    @Override
    public List<AnnotationPlace> findNew() {
        return newPlaces.execute();
    }

    private static final class AnnotatedTextFiller implements RowInitializer<AnnotationPlace> {

        private final ContentRepository contentRepository;
        private final AnnotationPlaceSource source;


        AnnotatedTextFiller(ContentRepository contentRepository, AnnotationPlaceSource source) {
            this.contentRepository = contentRepository;
            this.source = source;
        }

        @Override
        public void initialize(AnnotationPlace place, ResultSet set) {
            // Only rows with null or empty text are filled, so once the text is saved a place is
            // not recomputed on later loads.
            if (StringUtils.isNullOrEmpty(place.getAnnotatedText())) {
                place.setAnnotatedText(WordJoiner.extractText(contentRepository, place));
                // Writes the extracted text back through the owning DAO while the row is still
                // being mapped.
                source.save2(place);
            }
        }
    }

}
