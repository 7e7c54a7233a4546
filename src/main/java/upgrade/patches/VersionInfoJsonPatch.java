/*
 * Moves version info stored as JSON in versions.info into VersionInfo records saved through
 * VersionInfoDao, then drops the info column.
 */
package upgrade.patches;

import com.cyvotra.mylbw.model.VersionInfo;

import app.dao.VersionInfoDao;
import app.reader.JsonConverter;
import repository.Repository;

import java.sql.ResultSet;
import java.sql.SQLException;

public class VersionInfoJsonPatch extends UpgradePatch {

	@SuppressWarnings("unchecked")
	@Override
	protected int execute() throws SQLException {
		Repository<VersionInfo> app = new VersionInfoDao(getContext());

		ResultSet rs = executeSelect("SELECT %s,%s FROM %s WHERE %s is not null", "id", "info", "versions", "info");
		while(rs.next()){
			long versionId = rs.getLong(1);
			// Each row's JSON is parsed and tagged with its version id, and its link list and
			// table of contents are serialized into their own JSON fields before saving.
			VersionInfo info = JsonConverter.fromJson(rs.getString(2), VersionInfo.class);
			info.setVersionId(versionId);
			info.setLinkInfoListJson(JsonConverter.toJson(info.getLinkInfoList()));
			info.setTocElementsJson(JsonConverter.toJson(info.getTocElements()));
			app.save2(info);
		}

		// The returned count comes only from the column drop, not from the saved records.
		return executeUpdate("ALTER TABLE `%s` DROP COLUMN `%s`", "versions", "info");
	}

	@Override
	protected boolean isApplied() throws SQLException {
		return !columnExists("versions", "info");
	}
}
