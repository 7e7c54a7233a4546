/*
 * Keeps one lazily opened connection and hands it to every caller, opening a new one only when
 * none exists yet or the current one reports itself closed.
 */
package dbconn;

import java.sql.Connection;
import java.sql.SQLException;

import app.reader.AppContext;

/**
 * Provides one shared connection to the H2 database, opened again when it was closed.
 */
public class H2Provider extends AbstractH2Provider {
    private Connection connection = null;

    public H2Provider(AppContext context) {
        super(context);
    }

    @Override
    public Connection getConnection() throws SQLException {
        if (connection == null || connection.isClosed()) {
            synchronized (this) {
                // Checked again under the lock so that two threads which both saw no usable
                // connection open only one.
                if (connection == null || connection.isClosed()) {
                    connection = openConnection();
                }
            }
        }
        return connection;
    }

    @Override
    public void afterClose(Connection connection) {

    }

}
