/*
 * Reads whether the imprint, data privacy and terms of use documents are accepted and exposes the
 * three flags together as one Compose-backed state.
 */
package de.peltetro.lookup.ui.main.menu.legal

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import app.annotations.domain.LegalRepository
import app.annotations.domain.LegalRepository.LegalDocumentType
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.ui.legal.LegalScreenState

@HiltViewModel
class LegalScreenViewModel @Inject constructor(
    legalDocumentsRepository: LegalRepository
) : ViewModel() {

    private val _consent =
        mutableStateOf<LegalScreenState?>(null)
    /**
     * Null until the init coroutine has finished all three reads; after that it holds the flags
     * and is not changed again in this class.
     */
    val consent: LegalScreenState?
        get() = _consent.value

    init {
        viewModelScope.launch {
            // The three checks run one after another in the same coroutine, and the state is set
            // only once all of them have returned.
            val hasImprintAccepted = legalDocumentsRepository.isAccepted(LegalDocumentType.Imprint)
            val hasDataPrivacyAccepted =
                legalDocumentsRepository.isAccepted(LegalDocumentType.DataPrivacy)
            val hasTermsOfUseAccepted =
                legalDocumentsRepository.isAccepted(LegalDocumentType.TermsOfUse)
            setConsent(
                LegalScreenState(hasImprintAccepted, hasDataPrivacyAccepted, hasTermsOfUseAccepted)
            )
        }
    }

    private fun setConsent(state: LegalScreenState?) {
        _consent.value = state
    }
}
