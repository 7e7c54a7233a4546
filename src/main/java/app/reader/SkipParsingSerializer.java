package app.reader;

import com.cyvotra.mylbw.model.docinfo.SkipParsing;

import java.io.IOException;

import dc.a_2;
import dc.c_2;
import vb.u_2;

/**
 * Reading skips the JSON value and yields null; writing always fails, so SkipParsing is read-only.
 */
class SkipParsingSerializer extends u_2<SkipParsing> {
    @Override
    public SkipParsing b(a_2 reader) throws IOException {
        reader.T0();
        return null;
    }

    @Override
    public void d(c_2 writer, SkipParsing object) throws IOException {
        throw new IOException("SkipParsing should not be serialized!");
    }
}
