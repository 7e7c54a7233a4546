/*
 * Runs one SQL statement, formatted once at construction from a template and its arguments.
 */
package upgrade.patches;

import java.sql.SQLException;

public class SqlStatementPatch extends UpgradePatch {
	private final String sql;

	public SqlStatementPatch(String s, Object ... args) {
		sql = String.format(s, args);
	} 

	@Override
	protected int execute() throws SQLException {
		return executeUpdate(sql);
	}

	// Subclasses supply their own check.
	protected boolean isApplied() throws SQLException {
		// Any subclass that does not override this throws as soon as apply checks it.
		throw new AbstractMethodError();
	}
}
