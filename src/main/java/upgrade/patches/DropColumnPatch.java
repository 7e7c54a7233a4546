/*
 * Drops one column from a table, then runs any follow-up statements and returns the summed update
 * counts.
 */
package upgrade.patches;

import com.cyvotra.mylbw.api.UpgradeException;

import core.Upgrader.Statement;

import java.sql.SQLException;

public class DropColumnPatch extends UpgradePatch {
	private final String tableName;
	private final String columnName;
	private final Statement[] followUps;

	public DropColumnPatch(String tableName, String columnName, Statement ... followUps) {
		this.tableName = tableName;
		this.columnName = columnName;
		this.followUps = followUps;
	} 

	@Override
	protected int execute() throws UpgradeException, SQLException  {
		int result =  executeUpdate("ALTER TABLE `%s` DROP COLUMN `%s`", tableName, columnName);
		// If null is passed explicitly as the follow-up array, no follow-ups run instead of an
		// exception being thrown.
		if(followUps != null) {
			for(Statement followUp : followUps) {
				result += followUp.apply(getContext());
			}
		}
		return result;
	}

	@Override
	protected boolean isApplied() throws SQLException {
		// Counts as applied when either the table or the column is missing, so a second run, or a
		// run on a database without the table, does nothing.
		return !tableExists(tableName) || !columnExists(tableName, columnName);
	}
}
