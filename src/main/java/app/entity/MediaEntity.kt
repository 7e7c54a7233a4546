/*
 * Links a media record to its document through the indexed document_id and tracks its loading
 * state.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import app.annotation.LoadState

data class MediaEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    @ColumnInfo(name = "document_id", index = true) val documentId: Long,
    @ColumnInfo(name = "loading_status") val loadingStatus: LoadState
)
