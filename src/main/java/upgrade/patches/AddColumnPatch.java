/*
 * Adds one column to a table during a database upgrade, optionally with a default, then runs any
 * follow-up statements in the order given. The with*Default methods store the default and return
 * this, so they take effect only if called before the patch is applied. execute returns the update
 * count of the ALTER plus that of every follow-up.
 */
package upgrade.patches;

import com.cyvotra.mylbw.api.UpgradeException;
import com.cyvotra.mylbw.model.IDBEnum;

import app.dao.EntityMapper.ColumnType;
import core.Upgrader.Statement;

import java.sql.SQLException;

public class AddColumnPatch extends UpgradePatch {
	private final String tableName;
	private final String columnName;
	private final ColumnType columnType;
	/**
	 * Raw SQL text placed after DEFAULT; null means the column gets no DEFAULT clause.
	 */
	private String defaultValue = null;
	private final Statement[] followUps;

	public AddColumnPatch(String tableName, String columnName, ColumnType columnType, Statement ... followUps) {
		this.tableName = tableName;
		this.columnName = columnName;
		this.columnType = columnType;
		this.followUps = followUps;
	} 

	@Override
	protected int execute() throws UpgradeException, SQLException {
		// The default is concatenated into the statement text as is, so a string default must
		// carry its own quotes, e.g. "''" for an empty string.
		String sql = defaultValue != null ? "ALTER TABLE `%s` ADD COLUMN `%s` %s DEFAULT " + defaultValue : "ALTER TABLE `%s` ADD COLUMN `%s` %s";
		int result = executeUpdate(sql, tableName, columnName, columnType.getSqlName());
		if(followUps != null) {
			for(Statement followUp : followUps) {
				result += followUp.apply(getContext());
			}
		}
		return result;
	}

	@Override
	protected boolean isApplied() throws SQLException {
		// Counts as applied when the table is absent, so the patch does nothing instead of failing
		// on a missing table.
		return !tableExists(tableName) || columnExists(tableName, columnName);
	}

	public AddColumnPatch withIntDefault(int defaultValue) {
		// Stored as SQL text, e.g. 5 becomes "5" and ends the statement with DEFAULT 5.
		this.defaultValue = "" + defaultValue;
		return this;
	} 

	public AddColumnPatch withEnumDefault(IDBEnum defaultValue) {
		this.defaultValue = "" + defaultValue.getDbValue();
		return this;
	} 

	public AddColumnPatch withStringDefault(String defaultValue) {
		this.defaultValue = defaultValue;
		return this;
	} 

	public AddColumnPatch withBooleanDefault(boolean defaultValue) {
		this.defaultValue = "" + defaultValue;
		return this;
	} 

}
