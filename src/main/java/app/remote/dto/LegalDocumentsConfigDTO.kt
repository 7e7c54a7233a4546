/*
 * Serializable legal documents config: a required default language plus per-document lists of
 * language entries, each pairing a language code with an optional URL.
 */
package app.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * version and agbLanguages default to null when absent; missing defaultLanguage, dseLanguages or
 * impressumLanguages makes decoding fail.
 */
@Serializable
data class LegalDocumentsConfigDTO(
    @SerialName("version") val version: String? = null,
    @SerialName("default_language") val defaultLanguage: String,

    @SerialName("dse_languages") val dseLanguages: List<LanguageDTO>,

    @SerialName("impressum_languages") val impressumLanguages: List<LanguageDTO>,
    @SerialName("agb_languages") val agbLanguages: List<LanguageDTO>? = null
) {
    @Serializable
    data class LanguageDTO(
        @SerialName("lang") val lang: String,
        @SerialName("url") val url: String? = null
    )
}
