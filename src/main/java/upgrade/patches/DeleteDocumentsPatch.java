/*
 * Deletes EPUB-format documents from the database, removing their versions first and then the
 * documents themselves.
 */
package upgrade.patches;

import com.cyvotra.mylbw.model.Document;

import java.sql.SQLException;

public class DeleteDocumentsPatch extends UpgradePatch {

	@Override
	protected int execute() throws SQLException {
		// Removes EPUB documents together with their versions.
		Document.DocumentFormat format = Document.DocumentFormat.EPUB;
		// Versions are deleted first, while their documents still exist for the subquery to match
		// by id and format.
		executeUpdate("DELETE FROM %1$s WHERE EXISTS (SELECT NULL FROM %2$s WHERE %1$s.%3$s=%2$s.id AND %2$s.%4$s=%5$d)", "versions", "documents", "document_id", "format", format.getDbValue());
		executeUpdate("DELETE FROM %1$s WHERE %2$s=%3$d", "documents","format", format.getDbValue());		
		// Reports zero rows, however many were deleted.
		return 0;
	}

	@Override
	protected boolean isApplied() throws SQLException {
		return !tableExists("documents") && !tableExists("versions") && !columnExists("documents", "format");
	}
}
