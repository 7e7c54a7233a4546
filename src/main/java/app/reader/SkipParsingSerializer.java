package app.reader;

import com.cyvotra.mylbw.model.docinfo.SkipParsing;

import java.io.IOException;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

/**
 * Reading skips the JSON value and yields null; writing always fails, so SkipParsing is read-only.
 */
class SkipParsingSerializer extends TypeAdapter<SkipParsing> {
    @Override
    public SkipParsing read(JsonReader reader) throws IOException {
        reader.skipValue();
        return null;
    }

    @Override
    public void write(JsonWriter writer, SkipParsing object) throws IOException {
        throw new IOException("SkipParsing should not be serialized!");
    }
}
