/*
 * Base for database upgrade patches: apply binds the context, opens a connection, asks isApplied
 * and calls execute only when it returns false, then closes the connection whatever happens.
 * Exceptions from either step are logged and rethrown as UpgradeException, with the patch's class
 * name in the message.
 */
package upgrade.patches;

import com.cyvotra.mylbw.api.UpgradeException;

import app.reader.AppContext;
import core.Upgrader.Patch;
import upgrade.DatabaseHelper;

import java.io.FileNotFoundException;
import java.sql.SQLException;

abstract class UpgradePatch extends DatabaseHelper implements Patch {

	@Override
	public void apply(AppContext app) throws UpgradeException {
		setContext(app);
		
		try {
			openConnection();
			
			log.info("Check if patch applied.");
			
			if(!isApplied()) {
				log.info("Start apply patch.");
				
				int result = execute();
				
				log.info("Patch applied successfully. {} rows affected", result);
			}
		}
		catch (Exception e) {
			log.error("Fail to apply patch.", e);
			throw new UpgradeException("Fail to apply patch: " + getClass().getSimpleName(), e);
		}
		finally {
			closeConnection();
		}
	}
	
	protected abstract int execute() throws UpgradeException, FileNotFoundException, SQLException;

	protected abstract boolean isApplied() throws SQLException;
}
