/*
 * Stores news items in the Room table news, indexed on timestamp, and converts them from NewsDTO
 * and to News2.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import app.annotation.News2
import app.remote.dto.NewsDTO
import java.util.Date

@Entity(
    tableName = "news",
    indices = [Index("timestamp")]
)
data class NewsEntity(
    @PrimaryKey @ColumnInfo(name = "remote_id") val id: Long,
    val timestamp: Long,
    val title: String?,
    val description: String?,
    @ColumnInfo(name = "document_id") val versionId: Long?,
    val category: String?,
    val isNew: Boolean
) {

    /**
     * Date(timestamp) reads the value as milliseconds since the epoch, so 1000 means one second
     * past it. versionId and category are dropped.
     */
    fun toDto() = News2(
        id = id,
        description = description,
        date = Date(timestamp),
        title = title,
        isNew = isNew
    )


    companion object {
        // isNew comes from the caller, not the DTO, and the timestamp is the DTO's modification
        // value.
        fun fromDto(dto: NewsDTO, isNew : Boolean) = NewsEntity(
            id = dto.id,
            timestamp = dto.modification,
            title = dto.title,
            description = dto.description,
            versionId = dto.version,
            category = dto.category,
            isNew = isNew
        )
    }

}
