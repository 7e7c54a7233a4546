package app.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache for loaded entities, keyed by primary key.
 *
 * @param <T> mapping entity type
 */
public class EntityCache<T> {

    /**
     * Starts false, so lookups bypass the cache until setEnabled(true) is called.
     */
    private boolean enabled;

    private final Map<Object, T> cache = new HashMap<Object, T>();
    private final EntityMapper<T> mapping;

    public EntityCache(EntityMapper<T> mapping) {
        this.mapping = mapping;
    }

    public T get(Object key) {
        return cache.get(key);
    }

    public void disable() {
        setEnabled(false);
    }

    /**
     * Null values are ignored. An entity with the same key replaces the earlier cached one.
     */
    public void put(T value) {
        if (value != null) {
            cache.put(mapping.getPrimaryKeyValue(value), value);
        }
    }

    public void clear() {
        cache.clear();
    }

    public void remove(Object key) {
        cache.remove(key);
    }

    /**
     * Enables or disables lookup of cached instances when loading rows.
     *
     * @param enable new enabled state
     */
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    /**
     * When enabled, an instance already cached for the row's key is returned without remapping, so
     * newer column values in the row are ignored. When disabled, rows are mapped fresh and not
     * cached.
     */
    public T load(ResultSet rs) throws SQLException {
        final T result;
        if (!enabled) {
            result = mapping.mapRow(rs);
        } else {

            result = get(rs.getObject(mapping.getPrimaryKeyName()));
            if (result == null) {
                T entity = mapping.mapRow(rs);
                put(entity);
                return entity;
            }
        }
        return result;
    }
}
