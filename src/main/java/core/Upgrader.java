/*
 * upgrade runs the whole process, and Patch and Statement are the kinds of step it works with. A
 * patch can fail with UpgradeException, while a statement can fail with SQLException and reports a
 * changed-row count.
 */
package core;

import com.cyvotra.mylbw.api.UpgradeException;

import java.sql.SQLException;

import app.reader.AppContext;

/**
 * Brings stored data up to the current version, one patch after another.
 */
public interface Upgrader {

    void upgrade() throws UpgradeException;

    /**
     * One upgrade step.
     */
    interface Patch {
        void apply(AppContext context) throws UpgradeException;
    }

    /**
     * One SQL statement run after a patch; returns the number of rows it changed.
     */
    interface Statement {
        int apply(AppContext context) throws SQLException;
    }
}
