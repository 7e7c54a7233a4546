/*
 * Holds one document's metadata for kotlinx.serialization; fields without defaults must be present
 * when decoding, while the nullable ones become null when missing.
 */
package app.remote.dto

import kotlinx.serialization.Serializable

/**
 * The type field is read and written using DocumentType's serial names.
 */
@Serializable
data class DocumentMetadataDTO(
        val id: Long,
        val title: String,
        val titleShort: String,
        val publisherName: String,
        val description: String? = null,
        val authors: String? = null,
        val isbn: String? = null,
        val type: app.remote.dto.DocumentType,
        val language: String,
        val series: String? = null,
        val subtitle: String? = null,
        val extension: String? = null,
        val archive: Boolean,
        val archiveName: String? = null,
        val shopUrl: String? = null,
        val singleCover: Boolean
)
