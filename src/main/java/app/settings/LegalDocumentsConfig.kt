/*
 * Records a default language, an update timestamp, an optional version and the languages offered
 * for each of three legal documents, as a kotlinx-serializable record.
 */
package app.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Encoded data names this type by the given serial name rather than its package; fields without
 * defaults must be present when decoding.
 */
@Serializable
@SerialName("de.peltetro.lookup.domain.model.datastore.LegalDocumentsConfig")
data class LegalDocumentsConfig(
    val version: String? = null,
    val updateTimestamp: Long,
    val defaultLanguage: String,
    val dataPrivacyLanguages: List<String>,
    val imprintLanguages: List<String>,
    val termsOfUseLanguages: List<String>
)
