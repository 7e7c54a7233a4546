/*
 * Replaces the boolean desktop column of search_query with an enum target column that defaults to
 * VERSION.
 */
package upgrade.patches;

import com.cyvotra.mylbw.model.SearchQuery;

import app.dao.EntityMapper.ColumnType;
import core.Upgrader.Statement;
import followups.FollowUps;

public class SearchQueryTargetPatch extends AddColumnPatch {
	
	public SearchQueryTargetPatch() {
		// Rows with desktop=true are set to DESKTOP before desktop is dropped, which depends on
		// the follow-ups running in this order.
		super("search_query", "target", ColumnType.ENUM, updateTargetOperation(), dropColumnOperation());
		
		withEnumDefault(SearchQuery.Target.VERSION);
	}

	private static Statement dropColumnOperation() {
		return FollowUps.create("ALTER TABLE `%s` DROP COLUMN `%s`", "search_query", "desktop");
	}

	private static Statement updateTargetOperation() {
		return FollowUps.create("UPDATE %1$s SET %2$s=%3$s WHERE %4$s=true", "search_query", "target", SearchQuery.Target.DESKTOP.getDbValue(), "desktop");
	}
}
