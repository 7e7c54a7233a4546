/*
 * Moves the language value from versions to documents: adds a language column to documents with an
 * empty-string default, copies each document's language from one of its versions, then drops the
 * column from versions.
 */
package upgrade.patches;

import app.dao.EntityMapper.ColumnType;
import core.Upgrader.Statement;
import followups.FollowUps;

public class DocumentsLanguagePatch extends AddColumnPatch {

	public DocumentsLanguagePatch() {
		// Follow-ups run in argument order, so the copy must be listed before the drop that
		// removes its source column.
		super("documents", "language", ColumnType.STRING, copyLanguageToDocuments(), dropVersionLanguageColumn());
		withStringDefault("''");
	}
	
	private static Statement dropVersionLanguageColumn() {
		return FollowUps.create("ALTER TABLE `%s` DROP COLUMN `%s`", "versions", "language");
	}

	private static Statement copyLanguageToDocuments() {
		return FollowUps.create("UPDATE %1$s SET %1$s.%2$s = (SELECT %3$s.%4$s FROM %3$s WHERE %3$s.%6$s = %1$s.%5$s LIMIT 1)" +
				" WHERE EXISTS (SELECT * FROM %3$s WHERE %3$s.%6$s = %1$s.%5$s)",
				"documents", "language", "versions", "language", "id", "document_id");
	}
}
