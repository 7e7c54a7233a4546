/*
 * Lists the database schema patches and runs them through PatchUpgrader, with the schema patch
 * file recording how many have been applied. Most entries add a column or an index through small
 * factory helpers. Some of those also carry statements built to set entity_version to -1 on
 * documents or versions. After the patches run, the image loader's value under
 * UpdateDocumentListTask.response is set to an empty string.
 */
package upgrade;

import com.cyvotra.mylbw.api.UpgradeException;
import com.cyvotra.mylbw.model.Document;
import com.cyvotra.mylbw.model.MimeType;
import com.cyvotra.mylbw.model.SearchQuery;

import java.io.File;

import app.reader.AppContext;
import core.Upgrader.Patch;
import core.Upgrader.Statement;

import app.dao.EntityMapper.ColumnType;

import upgrade.patches.AddColumnPatch;
import upgrade.patches.AddIndexPatch;
import upgrade.patches.AnnotationGroupPatch;
import upgrade.patches.CategoriesRemoteIdPatch;
import upgrade.patches.DeleteDocumentsPatch;
import upgrade.patches.DocumentsLanguagePatch;
import upgrade.patches.NewsPostedRenamePatch;
import upgrade.patches.PageInfoPositionPatch;
import upgrade.patches.SearchQueryTargetPatch;
import upgrade.patches.VersionInfoJsonPatch;
import upgrade.patches.VersionsNeedUpdateCoverPatch;

import statements.Statements;

/**
 * Database schema patches, applied in array order from the stored patch version.
 */
public class SchemaUpgrader extends PatchUpgrader {
    /**
     * Returned by getPatches; it is built once per upgrader, so every call sees the same instances
     * in the same order.
     */
    private final Patch[] tasks;

    /**
     * Column patches take their update statements as trailing arguments, and some are chained with
     * withBooleanDefault, withEnumDefault, withIntDefault or withStringDefault before being stored
     * in the array.
     */
    public SchemaUpgrader(AppContext context) {
        super(context);
        // The order is fixed: the stored version counts entries from the start, so a new patch
        // must go at the end, and each NoOpPatch holds a position without touching the schema,
        // keeping later indices pointing at the same patches.
        tasks = new Patch[]{
                newColumn("versions", "publisher_name", ColumnType.STRING, markVersionsForUpdate(), emptyStatement()),
                newColumn("versions", "series", ColumnType.STRING, markVersionsForUpdate(), emptyStatement()),
                newColumn("versions", "publication_type_name", ColumnType.STRING, markVersionsForUpdate(), emptyStatement()),
                newColumn("documents", "is_archive", ColumnType.BOOLEAN, markDocumentsForUpdate(), emptyStatement()),
                newColumn("documents", "archive_name", ColumnType.STRING, markDocumentsForUpdate(), emptyStatement()),
                newColumn("documents", "sort", ColumnType.INTEGER, emptyStatement()),
                newColumn("place", "annotated_text", ColumnType.STRING),
                newColumn("paks", "is_valid", ColumnType.BOOLEAN, emptyStatement()),
                newColumn("documents", "shop", ColumnType.BOOLEAN, emptyStatement()),
                new VersionInfoJsonPatch(),
                newColumn("search_query", "desktop", ColumnType.BOOLEAN),
                newColumn("documents", "need_update_cover", ColumnType.BOOLEAN),
                newColumn("versions", "need_update_cover", ColumnType.BOOLEAN),
                newColumn("versions", "shop", ColumnType.BOOLEAN),
                newColumn("versions", "glyph_version", ColumnType.INTEGER),
                newColumn("glyph_format", "is_first_page_left", ColumnType.BOOLEAN).withBooleanDefault(true),
                newColumn("glyph_page", "trial", ColumnType.BOOLEAN).withBooleanDefault(false),
                newColumn("search_query", "search_type", ColumnType.SHORT).withEnumDefault(SearchQuery.SearchType.EXPRESSION),
                newColumn("documents", "single_cover", ColumnType.BOOLEAN).withBooleanDefault(false),
                newColumn("paks", "blocked", ColumnType.BOOLEAN, emptyStatement()),
                newColumn("paks", "reader", ColumnType.BOOLEAN, emptyStatement()),
                newColumn("paks", "error", ColumnType.STRING),
                newColumn("content", "mime_type", ColumnType.SHORT).withEnumDefault(MimeType.OCTET_STREAM),
                newColumn("documents", "format", ColumnType.SHORT).withEnumDefault(Document.DocumentFormat.PDF),
                new NoOpPatch(),
                new NoOpPatch(),
                newColumn("page_position", "info", ColumnType.STRING).withStringDefault(null),
                new PageInfoPositionPatch(),
                new VersionsNeedUpdateCoverPatch(),
                new CategoriesRemoteIdPatch(),
                new NoOpPatch(),
                new NoOpPatch(),
                newColumn("news", "filter_version", ColumnType.LONG),
                newColumn("news", "filter_category", ColumnType.STRING),
                newColumn("news", "is_posted", ColumnType.BOOLEAN).withBooleanDefault(true),
                new NewsPostedRenamePatch(),
                new AnnotationGroupPatch(),
                newColumn("annotation", "force_sync", ColumnType.BOOLEAN).withBooleanDefault(false),
                new SearchQueryTargetPatch(),
                new DeleteDocumentsPatch(),
                newIndex("versions", "last_seen_cfi"),
                newIndex("place", "cfi"),
                newColumn("versions", "print_shop", ColumnType.BOOLEAN).withBooleanDefault(false),
                newColumn("versions", "size", ColumnType.LONG, markVersionsForUpdate(), emptyStatement()).withIntDefault(0),
                newColumn("versions", "trial_size", ColumnType.LONG, markVersionsForUpdate(), emptyStatement()).withIntDefault(0),
                new DocumentsLanguagePatch(),
                newColumn("versions", "concurrent_only", ColumnType.BOOLEAN).withBooleanDefault(false)};
    }

    /**
     * Statements are handed to AddColumnPatch as given; markVersionsForUpdate, for example, is
     * built from the template UPDATE %s SET %s=-1 filled with versions and entity_version.
     */
    private static AddColumnPatch newColumn(String table, String column, ColumnType type, Statement... updateStatements) {
        return new AddColumnPatch(table, column, type, updateStatements);
    }

    /**
     * Uses the same template as markVersionsForUpdate, but fills it with the documents table.
     */
    private static Statement markDocumentsForUpdate() {
        return Statements.formatted("UPDATE %s SET %s=-1", "documents", "entity_version");
    }

    private static Statement markVersionsForUpdate() {
        return Statements.formatted("UPDATE %s SET %s=-1", "versions", "entity_version");
    }

    private static AddIndexPatch newIndex(String table, String index, Statement... updateStatements) {
        return new AddIndexPatch(table, index, updateStatements);
    }

    private static Statement emptyStatement() {
        return Statements.empty();
    }

    @Override
    public void upgrade() throws UpgradeException {
        // The cached value is set only after super.upgrade returns; if a patch throws, the
        // exception propagates and the value is left as it was.
        super.upgrade();
        this.context.getImageLoader().putValue("UpdateDocumentListTask.response", "");
    }

    @Override
    File getPatchFile() {
        // The schema count lives in its own file, separate from the login patch count, so the two
        // patch lists advance independently.
        return this.context.getMediaStorage().getSchemaPatchFile();
    }

    @Override
    Patch[] getPatches() {
        return this.tasks;
    }
}
