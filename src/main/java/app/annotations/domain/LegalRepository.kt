/*
 * Declares how legal texts are refreshed, read per language, and checked for acceptance, with each
 * document identified by a LegalDocumentType.
 */
package app.annotations.domain

import app.settings.LegalDocumentsConfig
import kotlinx.coroutines.flow.Flow
import result2.Result

interface LegalRepository {
    suspend fun refreshLegal(): Result<Unit>
    suspend fun isAccepted(document: LegalDocumentType): Boolean
    suspend fun getLegalText(
        document: LegalDocumentType,
        language: String
    ): String?

    fun observeLegalState(): Flow<LegalDocumentsConfig?>

    /**
     * Each entry carries a fixed code string alongside its enum name.
     */
    enum class LegalDocumentType(val code: String) {
        TermsOfUse("agb"),
        DataPrivacy("dse"),
        Imprint("impressum")
    }
}
