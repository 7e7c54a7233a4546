package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import app.annotation.Category2
import app.remote.dto.CategoryLibraryDTO

@Entity(
    tableName = "categories",
    indices = [Index("name")]
)
data class CategoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "remote_id") val remoteId: Long?,
    val orderliness: Int,
    val name: String
) {
    companion object {
        /**
         * Leaves id at 0 so that Room assigns a new key on insert, while the DTO's id goes into
         * remote_id.
         */
        fun fromDto(categoryLibraryDTO: CategoryLibraryDTO) = CategoryEntity(
            remoteId = categoryLibraryDTO.id,
            name = categoryLibraryDTO.name,
            orderliness = categoryLibraryDTO.orderliness
        )
    }

    fun toDto() = Category2(
        id = id,
        remoteId = remoteId,
        orderliness = orderliness,
        name = name
    )


}
