/*
 * Adds a remote_id column to categories by rebuilding the table: a temporary table is created from
 * the Category entity mapping, rows are copied into it, and the copy replaces the original. The
 * steps must run in this order, since the drop must follow the copy and the rename must follow the
 * drop.
 */
package upgrade.patches;

import com.cyvotra.mylbw.api.impl.dao.queries.CreateTableQuery;
import com.cyvotra.mylbw.model.Category;

import app.dao.EntityMapper;

import java.sql.SQLException;

public class CategoriesRemoteIdPatch extends UpgradePatch {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected int execute() throws SQLException {
		// Rebuilds the categories table through a temporary copy that has the remote_id column.
		String tmpTable = "categories_tmp";
		EntityMapper<Category> entityMapper = new EntityMapper(Category.class);
		String creationSql = "CREATE TABLE {table} ({scheme})".replace("{table}", tmpTable);
		CreateTableQuery<Category> ctq = new CreateTableQuery<Category>(entityMapper, getContext().getConnectionProvider(), creationSql, tmpTable);

		ctq.execute();
		
		// The old id is copied into remote_id, and the number of copied rows becomes the patch's
		// result.
		int result = executeUpdate("INSERT INTO %1$s (%2$s, %3$s, %4$s) SELECT %5$s, %3$s, %4$s FROM %6$s;", tmpTable, "remote_id", "orderliness", "name", "id", "categories");

		// Every remote_id is then overwritten with -1, so the copied ids do not remain.
		executeUpdate("UPDATE %s SET %s=%s", tmpTable, "remote_id", -1);

		executeUpdate("DROP TABLE %s", "categories");
		
		executeUpdate("ALTER TABLE %s RENAME TO %s", tmpTable, "categories");
		
		return result;
	}
	
	@Override
	protected boolean isApplied() throws SQLException {
		return !tableExists("categories") || columnExists("categories", "remote_id");
	}
}
