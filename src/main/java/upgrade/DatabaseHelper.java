/*
 * Gives schema upgrade code raw SQL access over one connection held in a field. The context must
 * be set first; openConnection then takes a connection from the context's provider, the query
 * helpers reach it through requireConnection, and closeConnection hands it back to the provider
 * and clears the field. createTable does not use that field and goes through the provider
 * directly.
 */
package upgrade;

import com.cyvotra.mylbw.api.impl.dao.queries.CreateTableQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import app.reader.AppContext;

import app.dao.EntityMapper;

import logging.Logger;
import logging.LoggerFactory;

public class DatabaseHelper {
    protected final Logger log = LoggerFactory.getLogger(this.getClass());
    private Connection connection;
    private AppContext context;

    protected boolean columnExists(String table, String column) throws SQLException {
        // The table name must match exactly after upper-casing, while the column is compared
        // upper-cased with LIKE, so a % or _ in it acts as a wildcard.
        String sql = String.format("SELECT count(*) FROM INFORMATION_SCHEMA.COLUMNS WHERE  TABLE_NAME= upper('%s') AND upper(COLUMN_NAME) like upper('%s')", table, column);
        ResultSet rs = this.requireConnection().createStatement().executeQuery(sql);
        // count(*) always yields exactly one row, so next() needs no check.
        rs.next();
        return rs.getInt(1) > 0;
    }

    protected boolean tableExists(String table) throws SQLException {
        return this.connection.getMetaData().getTables(null, null, table.toUpperCase(), null).next();
    }

    protected <T> void createTable(Class<T> cls, String table, String scheme) {
        EntityMapper<T> mapper = new EntityMapper<T>(cls);
        // Fills the placeholders by plain text replacement; for example, table notes with scheme
        // id INT gives CREATE TABLE notes (id INT).
        String sql = "CREATE TABLE {table} ({scheme})".replace("{table}", table);
        sql = sql.replace("{scheme}", scheme);
        new CreateTableQuery<T>(mapper, this.getContext().getConnectionProvider(), sql, table).execute2();
    }

    protected ResultSet executeSelect(String sql, Object... args) throws SQLException {
        // args fill printf-style slots in sql, so a literal percent sign in the SQL has to be
        // written as %%.
        sql = String.format(sql, args);
        this.log.info("executeSelect({})", sql);
        return this.requireConnection().createStatement().executeQuery(sql);
    }

    protected int executeUpdate(String sql, Object... args) throws SQLException {
        sql = String.format(sql, args);
        this.log.info("executeUpdate({})", sql);
        return this.requireConnection().createStatement().executeUpdate(sql);
    }

    protected Connection requireConnection() {
        if (this.connection == null) {
            throw new RuntimeException("connection was not opened");
        } else {
            return this.connection;
        }
    }

    protected AppContext getContext() {
        return this.context;
    }

    protected void setContext(AppContext context) {
        this.context = context;
    }

    protected void openConnection() throws SQLException {
        this.connection = this.getContext().getConnectionProvider().getConnection();
    }

    protected void closeConnection() {
        this.getContext().getConnectionProvider().closeConnection(this.connection);
        // Cleared so that later helper calls fail in requireConnection until openConnection runs
        // again.
        this.connection = null;
    }
}
