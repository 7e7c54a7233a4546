/*
 * Passes a format pattern and its arguments to Statements.formatted and returns the resulting
 * upgrade statement.
 */
package followups;

import core.Upgrader.Statement;
import statements.Statements;

/**
 * Builds the follow-up statements a column patch runs after adding its column.
 */
public final class FollowUps {

    private FollowUps() {
    }

    public static Statement create(String pattern, Object... args) {
        return Statements.formatted(pattern, args);
    }
}
