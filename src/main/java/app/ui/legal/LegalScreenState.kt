/*
 * Three flags telling whether imprint, privacy and terms pages exist.
 */
package app.ui.legal

data class LegalScreenState(
    val hasImprint: Boolean,
    val hasDataPrivacy: Boolean,
    val hasTermsOfUse: Boolean
)
