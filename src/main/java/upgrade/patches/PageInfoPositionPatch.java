/*
 * Moves per-page info into page_position for every version whose state is at or past
 * DATA_DOWNLOADED, reading it from each version's doc info file through a cipher stream. The
 * page.info column is dropped only after all versions are processed.
 */
package upgrade.patches;

import com.cyvotra.mylbw.model.Version;
import com.cyvotra.mylbw.model.docinfo.ClientDocInfo;
import com.cyvotra.mylbw.model.docinfo.ClientPageInfo;

import app.download.PageListTask;
import app.reader.JsonConverter;
import streams.CipherStreams;
import streams.StreamDecoder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PageInfoPositionPatch extends UpgradePatch {

	@Override
	protected int execute() throws FileNotFoundException, SQLException  {
		// Selects versions whose state value is at least the database value of DATA_DOWNLOADED.
		ResultSet rs = executeSelect("SELECT %s,%s FROM %s WHERE %s>=%s", "id", "document_id", "versions", "state", Version.VersionState.DATA_DOWNLOADED.getDbValue());
		int result = 0;

		while(rs.next()) {
			long versionId = rs.getLong(1);
			long documentId = rs.getLong(2);

			log.info("start upgrade page info for versionId={}", versionId);

			// Moves each page's info from the stored doc info file into page_position, matched by page index.
			ClientDocInfo docInfo = loadDocInfo(documentId, versionId);
			// Versions without a doc info file are skipped, and their page_position rows keep
			// their current info.
			if (docInfo == null) {
				log.info("no doc info for versionId={}", versionId);
				continue;
			}
			ClientPageInfo[] infos = docInfo.getPagesInfo();
			int position = 0;
			for(ClientPageInfo info : infos) {
				// Single quotes in the JSON are doubled so the value stays inside the SQL literal,
				// e.g. it's becomes it''s; position is the array index, so the first page is 0 and
				// the second is 1.
				result += executeUpdate("UPDATE `%s` SET %s='%s' WHERE %s=%s AND %s=%s", "page_position", "info", JsonConverter.toJson(info).replaceAll("'", "''"), "version_id", versionId, "position", position);
				++position;
			}

			log.info("done upgrade page info for versionId={}", versionId);
		}

		// The result adds this drop's count to the rows updated for all pages.
		result += executeUpdate("ALTER TABLE `%s` DROP COLUMN `%s`", "page", "info");

		return result;
	}

	@Override
	protected boolean isApplied() throws SQLException {
		return !columnExists("page", "info");
	}

	public ClientDocInfo loadDocInfo(long documentId, long versionId) throws FileNotFoundException {
		// The file is looked up by document and version id; a missing file gives null rather than
		// an exception.
		File htmlDir = getContext().getMediaStorage().getDocInfoFile(documentId, versionId);
		if(htmlDir.exists()) {
			return JsonConverter.fromReader(StreamDecoder.open(CipherStreams.open(new BufferedInputStream(new FileInputStream(htmlDir)), 2, PageListTask.passphrase, 0L)), ClientDocInfo.class);
		}
		else {
			return null;
		}
	}
}
