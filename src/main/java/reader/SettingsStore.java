/*
 * Key-value settings: untyped put, and typed reads by key, either by class or by fixed type.
 */
package reader;

public interface SettingsStore {

    <T> T getValue(String key, Class<T> type);
    void putValue(String key, Object value);
    Integer getInt(String key);
    Boolean getBoolean(String key);
    Long getLong(String key);

    String getString(String key);
}
