/*
 * Replaces the posted column of news with is_posted.
 */
package upgrade.patches;

import java.sql.SQLException;

public class NewsPostedRenamePatch extends UpgradePatch {

	@Override
	protected int execute() throws SQLException {
		// If is_posted already exists, the old posted column is just dropped; otherwise posted is
		// renamed.
		if(columnExists("news", "is_posted")) {
			return executeUpdate("ALTER TABLE `%s` DROP COLUMN `%s`", "news", "posted");		
		}
		else {
			return executeUpdate("ALTER TABLE `%s` ALTER COLUMN `%s` RENAME TO `%s`", "news", "posted", "is_posted");		
		}
	}

	@Override
	protected boolean isApplied() throws SQLException {
		return !columnExists("news", "posted");
	}
}
