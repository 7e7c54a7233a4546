/*
 * Stores document versions in SQL and answers the download and sync queries used by the reader.
 * The constructor builds every query once, embedding the numeric db values of the VersionState
 * constants it compares against, and registers a row initializer that gives each loaded Version
 * the canonical path of its cover file. State ranges rely on those db values being ordered, since
 * versions with a download in progress and trial-or-better versions are selected with < and >=
 * comparisons. setState and getState work on whole rows via findById, while recountPages updates a
 * single column in SQL.
 */
package app.dao;

import com.cyvotra.mylbw.api.impl.dao.queries.ColumnListQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.EntityListQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.IntegerQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.SingleEntityQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.UpdateQuery;
import com.cyvotra.mylbw.model.Version;

import java.io.IOException;
import java.sql.ResultSet;
import java.util.List;

import app.reader.AppContext;
import app.reader.MediaStorage;
import app.source.VersionSource;

/**
 * Provides access and manipulation methods for Version stored
 */
public class VersionDao extends BaseDao<Version> implements VersionSource {

    private final EntityListQuery<Version>  findAllRows;
     private final SingleEntityQuery<Version> previousDownloaded;
    private final SingleEntityQuery<Version> nextDownloaded;
     private final UpdateQuery<Version> deleteByDocument;
     private final UpdateQuery<Version> updatePagesDownloaded;
     private final UpdateQuery<Version>  updateLastSeenPage;
    private final UpdateQuery<Version>  updatePageCount;
    private final UpdateQuery<Version> clearOnDesk;
    private final ColumnListQuery<Version, Long> idsByDocument;
    private final ColumnListQuery<Version, Long> idsByState;
    private final ColumnListQuery<Version, Long> idsNotUpdated;
    private final IntegerQuery<Version> countNotUpdated;
    private final ColumnListQuery<Version, Integer> lastSeenPage;
    private final ColumnListQuery<Version, Long> idsTrialOrBetter;
    private final ColumnListQuery<Version, Long> idsInDownloadRange;
    private final ColumnListQuery<Version, Long> idsCoverPending;
    private final EntityListQuery<Version> byDocument;
    private  final EntityListQuery<Version> onDesk;
    private final UpdateQuery<Version> updateDocumentType;
    private final UpdateQuery<Version> updatePagesDownloadedById;
    private final UpdateQuery<Version> recountPagesDownloaded;
    private final ColumnListQuery<Version, Long> ownedIds;
    private final ColumnListQuery<Version, Long> allIds;

    public VersionDao(AppContext appContext) {
        super(appContext, Version.class);
        // Every Version mapped from a row, including those from findAll and findByDocument, gets
        // its cover path set from its document id and version id.
        addRowMapper(new VersionCoverPathLoader(appContext.getMediaStorage()));
        findAllRows = selectQuery("SELECT * FROM {table} order by {id}");
        Version.VersionState state = Version.VersionState.DOWNLOADED;
        // Takes the same id twice, once as the upper bound and once to look up that version's
        // document, and returns the nearest DOWNLOADED version with a smaller id, or none;
        // nextDownloaded mirrors it with a larger id.
        previousDownloaded = selectByIdQuery("SELECT {entity} FROM {table} where {id}<?" +
                " AND state=" + state.getDbValue() +
                " AND document_id=(SELECT document_id FROM {table} WHERE {id}=?)"
                + " ORDER BY {id} DESC LIMIT 1");
        nextDownloaded = selectByIdQuery("SELECT {entity} FROM {table} where {id}>?" +
                " AND state=" + state.getDbValue() +
                " AND document_id=(SELECT document_id FROM {table} WHERE {id}=?)"
                + " ORDER BY {id} ASC LIMIT 1");
        deleteByDocument = writeQuery("DELETE FROM {table} WHERE document_id=?");
        updatePagesDownloaded = writeQuery("UPDATE {table} SET pages_downloaded=? WHERE {id}=?");
        updateLastSeenPage = writeQuery("UPDATE {table} SET last_seen_page=? WHERE {id}=?");
        updatePageCount = writeQuery("UPDATE {table} SET page_count=? WHERE {id}=?");
        clearOnDesk = writeQuery("UPDATE {table} SET on_desk=false " + " WHERE on_desk=true");
        idsByDocument = selectIdsQuery("SELECT {id} FROM {table} WHERE document_id=?");
        idsByState = selectIdsQuery("SELECT {id} FROM {table} WHERE state=?");
        idsNotUpdated = selectIdsQuery("SELECT {id} FROM {table} WHERE updated=false");
        countNotUpdated = countQuery("SELECT count({id}) FROM {table} WHERE updated=false");
        lastSeenPage = selectIdsQuery("SELECT last_seen_page FROM {table} WHERE {id}=?");
        Version.VersionState trialDownloaded = Version.VersionState.TRIAL_DOWNLOADED;
        // The inner join drops versions whose document_id has no row in documents.
        idsTrialOrBetter = selectIdsQuery("SELECT {table}.{id} FROM {table} " +
                " join documents on {table}.document_id=documents.id" +
                " WHERE {table}.state>=" + trialDownloaded.getDbValue());
        // Versions whose download was requested but has not yet reached trial: DOWNLOAD_REQUESTED
        // <= state < TRIAL_DOWNLOADED.
        idsInDownloadRange = selectIdsQuery("SELECT {id} FROM {table} WHERE " +
                " state<" + trialDownloaded.getDbValue() +
                " AND state>=" + Version.VersionState.DOWNLOAD_REQUESTED.getDbValue());
        idsCoverPending = selectIdsQuery("SELECT {id} FROM {table} WHERE cover_downloaded=false OR need_update_cover=true");
        byDocument = selectQuery("SELECT {entity} FROM {table} WHERE document_id=?");
        onDesk = selectQuery("SELECT {entity} FROM {table} WHERE on_desk=true");
        // Copies document_type from each version's document into every row; WHERE 1=1 applies it
        // to the whole table.
        updateDocumentType = writeQuery("UPDATE {table} SET document_type=(SELECT document_type FROM documents " +
                "WHERE documents.id={table}.document_id) WHERE 1=1");
        updatePagesDownloadedById = writeQuery("UPDATE {table} SET pages_downloaded=? " +
                "WHERE {id}=?");
        // Counts downloaded pages linked to a version through page_position and stores the count
        // on that version; the id is bound twice, see recountPages.
        recountPagesDownloaded = writeQuery("UPDATE {table} SET pages_downloaded=(SELECT count(*) FROM page JOIN page_position                  ON page.id=page_position.page_id                  WHERE page.downloaded=true AND page_position.version_id=?) WHERE {id}=?");
        ownedIds = selectIdsQuery("SELECT {table}.{id} FROM {table} WHERE owner=true");
        allIds = selectIdsQuery("SELECT {table}.{id} FROM {table}");
    }

    @Override
    public List<Long> findNotUpdatedIds() {
        return idsNotUpdated.execute();
    }

    @Override
    public List<Long> findTrialOrBetterIds() {
        return idsTrialOrBetter.execute();
    }

    @Override
    public boolean hasNotUpdated() {
        // Any positive count of rows with updated=false gives true; a table with none gives false.
        return countNotUpdated.execute() > 0;
    }

    @Override
    public void setState(long id, Version.VersionState state) {
        // Read-modify-write of the whole row; an unknown id is ignored without error.
        Version version = findById(id);
        if (version != null) {
            version.setState(state);
            save2(version);
        }
    }

    @Override
    public void recountPages(long id) {
        // The first id selects the pages counted through page_position.version_id, the second
        // picks the row to update.
        recountPagesDownloaded.execute(id, id);
    }

    @Override
    public List<Version> findAll() {
        return findAllRows.execute();
    }

    @Override
    public Version.VersionState getState(long id) {
        // A missing version reads as NOT_DOWNLOADED rather than null.
        Version.VersionState state = Version.VersionState.NOT_DOWNLOADED;
        Version version = findById(id);
        return version != null ? version.getState() : state;
    }

    @Override
    public List<Long> findIdsByState(Version.VersionState state) {
        // The enum is converted to its db value because the state column is compared against that
        // value, not the enum.
        return idsByState.execute(state.getDbValue());
    }

    @Override
    public List<Long> findCoverPendingIds() {
        return idsCoverPending.execute();
    }

    @Override
    public List<Version> findByDocument(long id) {
        return byDocument.execute(id);
    }

    private static final class VersionCoverPathLoader implements RowInitializer<Version> {
        private final MediaStorage pathResolver;

        VersionCoverPathLoader(MediaStorage pathResolver) {
            this.pathResolver = pathResolver;
        }

        @Override
        public void initialize(Version version, ResultSet set) throws IOException {
            // getCanonicalPath can throw IOException, which propagates out of initialize and so
            // out of the row mapping.
            version.setCoverPath(pathResolver.getCoverFile(
                    version.getDocumentId(), version.getVersionId()).getCanonicalPath());
        }
    }
}
