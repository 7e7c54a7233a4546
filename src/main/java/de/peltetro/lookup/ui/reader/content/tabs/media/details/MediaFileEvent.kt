/*
 * Models the outcomes that a file action can report to its screen, one of which carries the
 * download to open.
 */
package de.peltetro.lookup.ui.reader.content.tabs.media.details

import app.annotation.MediaFileDownload

sealed class MediaFileEvent {
    object Idle : MediaFileEvent()
    object FileMissing : MediaFileEvent()
    object UnsupportedFileFormat : MediaFileEvent()
    data class OpenFile(val download: MediaFileDownload) : MediaFileEvent()
}
