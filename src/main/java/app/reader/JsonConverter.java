/*
 * Static helpers that route every conversion through one Gson instance, configured once, so the
 * engine writes and reads its stored values under identical rules; the class cannot be
 * instantiated.
 */
package app.reader;

import com.cyvotra.mylbw.model.docinfo.SkipParsing;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * JSON form of the legacy engine's stored values; only fields marked with Expose are written and
 * read, and values of type SkipParsing are skipped when read.
 */
public final class JsonConverter {

    /**
     * Gson instances are thread-safe, so this one is shared by all callers without locking.
     */
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapter(SkipParsing.class, new SkipParsingSerializer())
            .create();

    private JsonConverter() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /**
     * Reads one UTF-8 JSON value from the stream.
     */
    public static <T> T fromReader(InputStream in, Class<T> type) {
        // The reader is not closed here, so the caller keeps ownership of the stream.
        return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
    }
}
