/*
 * Adds a single-column index as an upgrade step and can run extra statements afterwards. execute
 * creates the index and adds the update counts of the follow-up statements to its result.
 * isApplied treats a missing table or column as already done.
 */
package upgrade.patches;

import com.cyvotra.mylbw.api.UpgradeException;

import core.Upgrader.Statement;

import java.sql.SQLException;

/**
 * Creates the index of one column, named like the index the entity mapping creates
 * ("index_" + column), then runs any follow-ups in order.
 */
public class AddIndexPatch extends UpgradePatch {
	private final String tableName;
	private final String columnName;
	private final Statement[] followUps;

	public AddIndexPatch(String tableName, String columnName, Statement ... followUps) {
		this.tableName = tableName;
		this.columnName = columnName;
		this.followUps = followUps;
	}

	@Override
	protected int execute() throws UpgradeException, SQLException {
		// %1$s is the table and %2$s the column; table notes with column uuid gives CREATE INDEX
		// IF NOT EXISTS `index_uuid` ON `notes` (`uuid`), and a rerun leaves an existing index
		// alone.
		int result = executeUpdate("CREATE INDEX IF NOT EXISTS `index_%2$s` ON `%1$s` (`%2$s`)", tableName, columnName);
		// Varargs are null only when a caller passes null explicitly; calling with no follow-ups
		// gives an empty array.
		if(followUps != null) {
			for(Statement followUp : followUps) {
				result += followUp.apply(getContext());
			}
		}
		return result;
	}

	@Override
	protected boolean isApplied() throws SQLException {
		// A missing table or column has nothing to index.
		return !tableExists(tableName) || !columnExists(tableName, columnName);
	}
}
