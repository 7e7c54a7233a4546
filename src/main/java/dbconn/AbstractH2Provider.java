package dbconn;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import app.reader.AppContext;
import core.ConnectionProvider;

import logging.Logger;
import logging.LoggerFactory;

import org.h2.Driver;

/**
 * Base sql connection provider for h2 database.
 */
public abstract class AbstractH2Provider implements ConnectionProvider {
    /** Custom app logger */
    protected final Logger log = LoggerFactory.getLogger(getClass());

    /** Map with h2 connection properties  */
    protected final Map<String, String> properties;

    /** The path of app database combined with connection properties */
    private String url = null;

    /** The app context */
    protected final AppContext context;

    /**
     * Fixes the H2 settings appended to every URL; entries added after the first getUrl call are
     * ignored because the URL is cached.
     */
    public AbstractH2Provider(AppContext context) {
        this.context = context;
        properties = new HashMap<>();
        // Uses H2's file-based lock so a second process opening the same database file is refused.
        properties.put("FILE_LOCK", "FILE");
        // set page size to 2 kb
        properties.put("PAGE_SIZE", "2048");
        // cache size up to 16 mb
        properties.put("CACHE_SIZE", "16192");
    }

    /**
     * Failures from afterClose are only logged at debug level and never reach the caller.
     */
    @Override
    public void closeConnection(Connection connection) {
        try {
            // keeps the SQLException handler valid when the callback declares no checked exception
            if (false) {
                throw (SQLException) null;
            }
            afterClose(connection);
        } catch (SQLException e) {
            log.debug("Fail to close connection:{}", e.getMessage());
        }
    }

    /**
     * Serialised on this provider so URL building and driver loading do not run concurrently for
     * one instance.
     */
    protected Connection createConnection() throws SQLException {
        synchronized (this) {
            String url = getUrl();
            try {
                // keeps the ClassNotFoundException handler valid
                if (false) {
                    throw (ClassNotFoundException) null;
                }
                // referencing Driver forces the h2 driver class to load
                Driver.load();
            } catch (ClassNotFoundException e) {
                log.warn("unable to load h2 driver", e);
                throw new RuntimeException("unable to load h2 driver", e);
            }
            log.info("connection url:{}", url);
            // Every call opens a new physical connection; reuse is left to subclasses.
            return DriverManager.getConnection(url);
        }
    }


    /**
     * Get full database path with connection properties
     * @return string representing path and properties
     */
    public String getUrl() {
        // Built once from the properties map; HashMap iteration order decides the order of the
        // ";KEY=VALUE" parts.
        if (url == null) {
            StringBuilder sb = new StringBuilder();
            // For example "jdbc:h2:/data/app.db;FILE_LOCK=FILE;PAGE_SIZE=2048;CACHE_SIZE=16192",
            // in any order after the path.
            sb.append("jdbc:h2:").append(context.getMediaStorage().getDatabaseFile().getAbsolutePath());
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                sb.append(";").append(entry.getKey()).append("=").append(entry.getValue());
            }
            url = sb.toString();
        }
        return url;
    }

    /**
     * Opens the new connection to database.
     * @return new open connection, not {@code null}
     * @throws SQLException when connection can not be created
     */
    protected Connection openConnection() throws SQLException {
        // The timer covers URL building, driver loading and the JDBC connect.
        Logger.Timer timer = log.startTimer("open h2 connection");
        Connection connection = createConnection();
        timer.stop();
        return connection;
    }

}
