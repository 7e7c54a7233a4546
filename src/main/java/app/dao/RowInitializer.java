package app.dao;

import java.io.IOException;
import java.sql.ResultSet;

/**
 * {@code RowInitializer} is an interface for classes that are used by {@link EntityMapper}
 * to populate entity properties that ara not set by DB query result mapping.
 */

public interface RowInitializer<T> {

    /**
     * Performs initialization of additional entity properties.
     * Note that all "simple" properties (those associated with the DB columns)
     * are already set when this method is called.
     *
     * @param entity        entity object to initialize
     * @param dbResultSet   active DB result set instance with freshly returned result row
     * @throws IOException
     */
    void initialize(T entity, ResultSet dbResultSet) throws IOException;
}
