package stream

import java.io.FilterInputStream
import java.io.InputStream

/**
 * The unpacked content of a gzip stream; closing it closes the streams beneath.
 */
class GzipStream(input: InputStream) : FilterInputStream(input)
