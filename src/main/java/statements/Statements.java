/*
 * Supplies Upgrader statements: a shared no-op, and an update built from a format pattern that
 * runs on a connection borrowed from the context's provider.
 */
package statements;

import java.sql.Connection;
import java.sql.SQLException;

import app.reader.AppContext;
import core.ConnectionProvider;
import core.Upgrader.Statement;

/**
 * Builds the follow-up statements of the schema patches.
 */
public final class Statements {

    private static final Statement EMPTY = new Statement() {
        @Override
        public int apply(AppContext context) {
            return 0;
        }
    };

    private Statements() {
    }

    /**
     * A statement that changes nothing.
     */
    public static Statement empty() {
        return EMPTY;
    }

    /**
     * An update whose SQL is the pattern formatted with the arguments.
     */
    public static Statement formatted(String pattern, Object... args) {
        // Formatted once, when the statement is built, so every apply runs the same SQL; for
        // example, a pattern ending in "= %d" given 7 ends in "= 7".
        final String sql = String.format(pattern, args);
        return new Statement() {
            @Override
            public int apply(AppContext context) throws SQLException {
                ConnectionProvider provider = context.getConnectionProvider();
                Connection connection = provider.getConnection();
                try (java.sql.Statement statement = connection.createStatement()) {
                    return statement.executeUpdate(sql);
                } finally {
                    // Hands the connection back even when executeUpdate throws; the statement
                    // itself is closed first by the try-with-resources.
                    provider.closeConnection(connection);
                }
            }
        };
    }
}
