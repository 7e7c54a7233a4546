/*
 * Creates an annotation_to_group mapping table and links every existing annotation's uuid to the
 * group 'personal'.
 */
package upgrade.patches;

import com.cyvotra.mylbw.model.Annotation;

import java.sql.SQLException;

public class AnnotationGroupPatch extends UpgradePatch {

	@Override
	protected int execute() throws SQLException {
		createTable(Annotation.class, "annotation_to_group", "annotation_uuid VARCHAR, group_uuid " +
				"VARCHAR, CONSTRAINT UC_Mapping UNIQUE (annotation_uuid,group_uuid)");
		return executeUpdate("INSERT INTO `%1$s` (`%2$s`, `%3$s`) SELECT `%4$s`, '%5$s' FROM `%6$s`;", "annotation_to_group", "annotation_uuid", "group_uuid", "uuid", "personal", "annotation");
	}
	
	@Override
	protected boolean isApplied() throws SQLException {
		// Skipped when there is no annotation table to migrate or the mapping table already
		// exists.
		return !tableExists("annotation") || tableExists("annotation_to_group");
	}
}
