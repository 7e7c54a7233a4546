/*
 * A contract for lending JDBC connections: each getConnection must be paired with closeConnection,
 * which leaves the final handling to afterClose.
 */
package core;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Hands out JDBC connections to the local database and takes them back after use.
 */
public interface ConnectionProvider {

    Connection getConnection() throws SQLException;

    /**
     * Gives back a connection taken with getConnection; null is allowed.
     */
    void closeConnection(Connection connection);

    /**
     * Called by closeConnection; decides what happens to the given-back connection.
     */
    void afterClose(Connection connection) throws SQLException;
}
