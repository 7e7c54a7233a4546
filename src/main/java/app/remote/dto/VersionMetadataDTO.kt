/*
 * Describes the metadata of one document version as a kotlinx.serialization data class that
 * carries values only and has no behaviour of its own.
 */
package app.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed serial name keeps the serialized identity unchanged if the class is renamed or moved.
 * Properties that default to null may be missing from the input. Every property without a default,
 * such as id, trial or type, must be present, or decoding fails.
 */
@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.VersionMetadataDTO")
data class VersionMetadataDTO(
    val id: Long,
    val title: String,
    val titleShort: String,
    val subtitle: String? = null,
    val description: String? = null,
    val extension: String? = null,
    val edition: String? = null,
    val editionShort: String,
    val authors: String? = null,
    val isbn: String? = null,
    val shopUrl: String? = null,
    val trial: Boolean,
    val svgVersion: Int,
    val toSale: Boolean,
    val toSaleSvg: Boolean,
    val pod: Boolean,
    val numberOfPages: Long,
    val pdfSize: Long? = null,
    val svgSize: Long? = null,
    val trialPdfSize: Long? = null,
    val trialSvgSize: Long? = null,
    val printShop: Boolean,
    val publisherName: String,
    val language: String,
    val series: String? = null,
    val type: DocumentType
)
