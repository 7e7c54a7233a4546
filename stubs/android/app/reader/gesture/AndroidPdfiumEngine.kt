package app.reader.gesture

/** The PDF engine handed to the page viewer stand-in; pages are sized from their MediaBox, not rasterised. */
class AndroidPdfiumEngine
