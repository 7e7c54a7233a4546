/*
 * Settings store kept in a Java properties file located through the media storage. Values are
 * loaded once when the store is built, and every putValue rewrites the whole file, so all reads
 * are served from the in-memory Properties object. Non-string values are stored as JSON text, and
 * the typed getters parse the text back.
 */
package app.service;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Properties;

import reader.SettingsStore;

import logging.Logger;
import logging.LoggerFactory;
import app.reader.AppContext;
import app.reader.JsonConverter;

import org.apache.commons.io.IOUtils;

public class PropertyStore implements SettingsStore {

    private final Logger log = LoggerFactory.getLogger(getClass());
    private final AppContext app;
    private final Properties properties;

    public PropertyStore(AppContext appContext) {
        app = appContext;
        properties = new Properties();
        // Loading in the constructor means a missing or unreadable file leaves an empty or partly
        // filled store instead of failing construction.
        loadProperties();
    }

    private void loadProperties() {
        File propertyFile = app.getMediaStorage().getPropertiesFile();
        // A missing file is not an error here; the first save writes it.
        if (propertyFile.exists()) {
            log.info("loadProperties('{}')", propertyFile);
            FileReader reader = null;
            try {
                reader = new FileReader(propertyFile);
                properties.load(reader);
            } catch (IOException e) {
                log.warn("fail to load properties: {}", e, e.getMessage());
            } finally {
                IOUtils.closeQuietly(reader);
            }
        } else {
            log.info("skip load, file does not exist '{}'", propertyFile);
        }
    }

    private void saveProperties() {
        File propertyFile = app.getMediaStorage().getPropertiesFile();
        Logger.Trace trace = log.startTrace("saveProperties()");
        Writer writer = null;
        try {
            writer = new FileWriter(propertyFile);
            // Every property is written, with an empty comment at the top; a write failure is
            // logged, and the value stays set in memory.
            this.properties.store(writer, "");
            trace.finish("done");
        } catch (IOException e) {
            log.warn("fail to save properties: {}", e, e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e2) {
                    log.warn("fail to close property writer: {}", e2, e2.getMessage());
                }
            }
        }
    }

    @Override
    public <T> T getValue(String key, Class<T> clazz) {
        T result = null;
        String value = getString(key);
        if (value != null) {
            // Returns null when the key is absent; otherwise the stored text is parsed as JSON
            // into clazz.
            result = JsonConverter.fromJson(value, clazz);
        }
        return result;
    }

    @Override
    public void putValue(String key, Object value) {
        getString(key);
        // A null value deletes the key instead of storing anything.
        if (value == null) {
            this.properties.remove(key);
        } else {
            if (!(value instanceof String)) {
                // Example: a List is stored as its JSON text, while a String is stored unchanged.
                value = JsonConverter.toJson(value);
            }
            this.properties.setProperty(key, value.toString());
        }
        // Each call persists at once, so a series of puts writes the file once per key.
        saveProperties();
    }

    @Override
    public Integer getInt(String key) {
        // Accepts decimal text only: "42" gives 42, while text such as "4.2" throws
        // NumberFormatException; the same rule holds for getLong.
        return getString(key) == null ? null : new Integer(getString(key));
    }

    @Override
    public Boolean getBoolean(String key) {

        String value = getString(key);
        return value == null ? null : JsonConverter.fromJson(value, Boolean.class);
    }

    @Override
    public Long getLong(String key) {
        return getString(key) == null ? null : new Long(getString(key));
    }

    @Override
    public String getString(String key) {
        return this.properties.getProperty(key);
    }

}
