/*
 * Generic table access shared by the entity DAOs. The constructor builds the column mapping and
 * cache, prepares the standard select, insert, update, delete and merge queries, creates the table
 * and indexes, and then calls onInit, in that order. Subclasses add their own SQL through the
 * protected factory methods, which all bind the same mapping and connection provider. Saving goes
 * through a persister chosen once per instance: a plain merge, or update-then-insert that writes a
 * generated key back.
 */
package app.dao;

import app.reader.AppContext;
import core.ConnectionProvider;
import com.cyvotra.mylbw.api.impl.dao.queries.ColumnListQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.CreateTableQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.EntityListQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.GeneratedKeysQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.IndexUpdateQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.IntegerQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.Query;
import com.cyvotra.mylbw.api.impl.dao.queries.RawQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.ScalarQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.SingleEntityQuery;
import com.cyvotra.mylbw.api.impl.dao.queries.UpdateQuery;
import logging.Logger;
import logging.LoggerFactory;
import repository.Repository;

import java.util.Arrays;
import java.util.List;

abstract class BaseDao<T> implements Repository<T> {

    /**
     * Marks an entity whose key is not yet assigned; the test is Long.equals, so only a Long zero
     * counts, while an Integer 0 or a null key is taken as an existing key.
     */
    private static final Long ZERO_ID = 0L;

    protected final Logger log = LoggerFactory.getLogger(getClass());

    private final AppContext database;

    private final ConnectionProvider table;

    protected final EntityMapper<T> entityMapping;

    protected final EntityCache<T> entityCache;

    protected CreateTableQuery<T> createTableQuery;

    protected GeneratedKeysQuery<T> insertQuery;

    private EntityListQuery<T> selectAllQuery;

    protected UpdateQuery<T> updateQuery;

    private UpdateQuery<T> deleteAllQuery;

    private UpdateQuery<T> deleteByIdQuery;

    private SingleEntityQuery<T> selectByIdQuery;

    private GeneratedKeysQuery<T> mergeQuery;

    private final Persister<T> persister;

    public BaseDao(AppContext context, Class<T> entityType) {
        this.database = context;
        this.table = context.getConnectionProvider();
        this.entityMapping = new EntityMapper<T>(entityType);
        this.entityCache = new EntityCache<T>(entityMapping);
        // Tables with an auto-increment key need the generated id written back after insert, so
        // they get the update-or-insert persister; all others use a single merge.
        if (entityMapping.hasAutoIncrementColumn()) {
            this.persister = new GeneratedKeyPersister();
        } else {
            this.persister = new SimplePersister();
        }
        try {
            prepareQueries();
            createSchema();
            onInit();
        } catch (Exception e) {
            throw new RuntimeException("fail to initialize DAO class", e);
        }
    }

    /**
     * Create storage schema using prepared queries.
     */
    private void createSchema() {
        createTableQuery.execute2();
        createTables();
        createIndexes();
    }

    /**
     * Initialize standard set of queries
     */
    private void prepareQueries() {
        this.selectAllQuery = selectQuery("SELECT * FROM {table}");
        this.deleteAllQuery = writeQuery("DELETE FROM {table} WHERE 1=1");
        this.deleteByIdQuery = writeQuery("DELETE FROM {table} WHERE {id}=?");
        this.selectByIdQuery = selectByIdQuery("SELECT * FROM {table} WHERE {id}=?");
        this.createTableQuery = createTableQuery(null, "CREATE TABLE {table} ({scheme})");
        this.insertQuery = insertQuery("INSERT INTO {table} ({insert_fields}) VALUES ({insert_parameters})");

        this.updateQuery = writeQuery("UPDATE {table} SET {set_fields} WHERE {id}=?");

        this.mergeQuery = mergeQuery();
    }

    /**
     * Create additional database tables. Can be overridden by particular Repository.
     */
    protected void createTables() {
    }

    /**
     * Create indexes of database tables. Can be implemented by particular Repository. Override with empty body to
     * disable default implementation. Default implementation uses the indexed columns of the entity mapping to define
     * indexed fields.
     */
    protected void createIndexes() {
        for (String columnName : entityMapping.getIndexedColumns()) {
            // IF NOT EXISTS lets this run again on a database that already has the index.
            indexQuery("CREATE INDEX IF NOT EXISTS {index_name} ON {table} ({index_field})", columnName).execute2();
        }
    }

    private Object[] concatArrays(Object[] array, Object... values) {
        // Appends values after the elements of array; for example [title, size] plus id gives
        // [title, size, id], matching an UPDATE whose SET parameters precede the WHERE key.
        Object[] updateValues = Arrays.copyOf(array, array.length + values.length);
        System.arraycopy(values, 0, updateValues, array.length, values.length);
        return updateValues;
    }

    @Override
    public int updateFields(T entity, String... fieldNames) {
        StringBuilder setFields = new StringBuilder();
        boolean first = true;
        for (String fieldName : fieldNames) {
            if (first) {
                first = false;
            } else {
                setFields.append(',');
            }
            setFields.append(fieldName);
            setFields.append("=?");
        }
        // For fieldNames title and size this builds UPDATE {table} SET title=?,size=? WHERE
        // {id}=?; a new query is built on every call, and at least one name is required, since
        // none leaves the SET clause empty.
        Query updateFieldQuery = writeQuery(String.format("UPDATE {table} SET %s WHERE {id}=?", setFields.toString()));

        Object[] values = new Object[fieldNames.length + 1];
        for (int i = 0; i < fieldNames.length; i++) {
            values[i] = entityMapping.getFieldValue(entity, fieldNames[i]);
        }
        // The key goes last because its placeholder follows all the SET placeholders.
        values[fieldNames.length] = entityMapping.getPrimaryKeyValue(entity);
        return (Integer) updateFieldQuery.execute2(values);
    }

    @Override
    public T findById(Object id) {
        return selectByIdQuery.execute2(id);
    }

    @Override
    public void deleteById(Object id) {
        // Evicting the cached instance first keeps a later load from handing back an object for a
        // row that is gone.
        entityCache.remove(id);
        deleteByIdQuery.execute2(id);
    }

    @Override
    public List<T> findAll() {
        return selectAllQuery.execute2();
    }

    @Override
    public void deleteAll() {
        // Cached instances of all rows are dropped before the rows are deleted, as in deleteById.
        entityCache.clear();
        deleteAllQuery.execute2();
    }

    @Override
    public T save2(T entity) {
        log.debug("save({})", entity);
        // Locking the shared connection provider serializes saves from every DAO using it, so no
        // other save runs between the update attempt and the insert of one persist call.
        synchronized (table) {
            return persister.persist(entity);
        }
    }

    protected IntegerQuery<T> countQuery(String sql) {
        return new IntegerQuery<T>(entityMapping, table, sql);
    }

    protected IndexUpdateQuery<T> indexQuery(String pattern, String field) {
        return IndexUpdateQuery.create(entityMapping, table, pattern, field);
    }

    protected GeneratedKeysQuery<T> mergeQuery() {
        // MERGE with KEY inserts a new row or overwrites the row with the same primary key, so no
        // existence check is needed first.
        return insertQuery("MERGE INTO {table} ({insert_fields}) KEY({id})" +
                "VALUES ({insert_parameters})");
    }

    protected CreateTableQuery<T> createTableQuery(String name, String sql) {
        return new CreateTableQuery<T>(entityMapping, table, sql, name);
    }

    /**
     * Entity queries receive the cache so they can reuse loaded instances; column, count and raw
     * queries return plain values and do not.
     */
    protected EntityListQuery<T> selectQuery(String sql) {
        return new EntityListQuery<T>(entityMapping, table, entityCache, sql);
    }

    protected <R> ScalarQuery<T, R> selectRawQueryWithResult(String sql) {
        return new ScalarQuery<T, R>(entityMapping, table, sql);
    }

    protected RawQuery<T> selectRawQuery(String sql) {
        return new RawQuery<T>(entityMapping, table, sql);
    }

    protected <R> ColumnListQuery<T, R> selectIdsQuery(String sql) {
        return new ColumnListQuery<T, R>(entityMapping, table, sql);
    }

    protected UpdateQuery<T> writeQuery(String sql) {
        return new UpdateQuery<T>(entityMapping, table, sql);
    }

    protected GeneratedKeysQuery<T> insertQuery(String sql) {
        return new GeneratedKeysQuery<T>(entityMapping, table, sql);
    }

    protected SingleEntityQuery<T> selectByIdQuery(String sql) {
        return new SingleEntityQuery<T>(entityMapping, table, entityCache, sql);
    }

    protected void addRowMapper(RowInitializer<T> rowMapper) {
        // The initializer is stored on the one mapping object that every query of this DAO holds,
        // including those prepared in the constructor.
        entityMapping.setInitializer(rowMapper);
    }

    protected void onInit() {
    }

    protected interface Persister<T> {
        T persist(T t);

    }


    protected class SimplePersister implements Persister<T> {
        @Override
        public T persist(T t) {
            mergeQuery.execute2(entityMapping.getValues(t));
            return t;
        }
    }

    protected class GeneratedKeyPersister implements Persister<T> {
        @Override
        public T persist(T t) {
            //update if entity supports and has predefined key
            boolean updated = false;
            Object id = entityMapping.getPrimaryKeyValue(t);
            // Example: key 0 skips the update and inserts; key 7 runs the update, and a count of 1
            // ends here, while 0 means no row 7 exists and the insert follows.
            if (!ZERO_ID.equals(id)) {
                Integer count = updateQuery.execute2(concatArrays(entityMapping.getValues(t), id));
                updated = count != 0;
            }
            if (!updated) {
                //or insert generating id
                List<Object> ids = insertQuery.execute2(entityMapping.getInsertValues(t));
                // Only the first generated key is written back into the primary key field; an
                // empty key list leaves that field as it was.
                if (entityMapping.getAutoIncrementColumn() != null && !ids.isEmpty()) {
                    Object generatedId = ids.get(0);
                    log.debug("generated: {}", generatedId);
                    entityMapping.setFieldValue(entityMapping.getPrimaryKeyName(), t, generatedId);
                }
            }
            return t;
        }
    }
}
