/*
 * Marks every version as needing a cover update.
 */
package upgrade.patches;

import java.sql.SQLException;

public class VersionsNeedUpdateCoverPatch extends SqlStatementPatch {

	public VersionsNeedUpdateCoverPatch() {
		super("UPDATE %s SET %s=true", "versions", "need_update_cover");		
	}
	
	@Override
	protected boolean isApplied() throws SQLException {
		// Runs whenever the versions table exists, so each apply sets the flag again.
		return !tableExists("versions");
	}
}
