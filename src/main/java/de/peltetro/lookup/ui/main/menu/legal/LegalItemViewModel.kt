/*
 * Loads one legal text (imprint, terms of use or privacy), chosen by the "legal" saved-state
 * argument and the current app language. It exposes the text as Compose state that moves from
 * Loading to Success. The title comes from an optional "title" argument or falls back to a string
 * resource for the same path. Loading starts in init and runs off the main thread.
 */
package de.peltetro.lookup.ui.main.menu.legal

import android.app.Application
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.peltetro.lookup.LookUpApplication
import de.peltetro.lookup.MainTab.LegalPage
import de.peltetro.lookup.ui.util.getAppLanguage
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.annotations.domain.LegalRepository
import app.annotations.domain.LegalRepository.LegalDocumentType
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.settings.UiLanguage

@HiltViewModel
class LegalItemViewModel @Inject constructor(
    application: Application,
    private val state: SavedStateHandle,
    private val legalDocumentsRepository: LegalRepository
) : AndroidViewModel(application) {

    private val _htmlState =
        mutableStateOf<LegalItemState>(LegalItemState.Loading)
    val htmlState: LegalItemState
        get() = _htmlState.value

    private val context: Context get() = getApplication<Application>()
    /**
     * Prefers an explicit "title" argument; otherwise "legal" must be present (the !! throws) and
     * must match one of the three page paths, or an IllegalArgumentException is thrown.
     */
    val title
        get() = state.get<String>("title") ?: when (val legal = state.get<String>(
            "legal"
        )!!) {
            LegalPage.ImprintPage.path -> context.getString(R.string.menu_legal_imprint)
            LegalPage.TermsOfUsePage.path -> context.getString(R.string.menu_legal_terms)
            LegalPage.PrivacyPage.path -> context.getString(R.string.menu_legal_privacy)
            else -> {
                throw IllegalArgumentException("Wrong parameter: $legal")
            }
        }

    init {
        viewModelScope.launch {
            loadHtml()
        }
    }

    private suspend fun loadHtml() {
        // Fetches on Dispatchers.IO as a child of viewModelScope, so it is cancelled with the
        // ViewModel; loadHtml itself returns as soon as this coroutine is launched.
        viewModelScope.launch(Dispatchers.IO) {
            val language: UiLanguage = LookUpApplication.instance.getAppLanguage()
            val default = ""
            // A null text from the repository for any page becomes the empty string, so a missing
            // text still ends in Success with empty HTML instead of staying in Loading.
            val html: String = when (val legal = state.get<String>("legal")!!) {
                LegalPage.ImprintPage.path -> {
                    legalDocumentsRepository.getLegalText(
                        LegalDocumentType.Imprint,
                        language.languageCode
                    )
                }

                LegalPage.TermsOfUsePage.path -> {
                    legalDocumentsRepository.getLegalText(
                        LegalDocumentType.TermsOfUse,
                        language.languageCode
                    )
                }

                LegalPage.PrivacyPage.path -> {
                    legalDocumentsRepository.getLegalText(
                        LegalDocumentType.DataPrivacy,
                        language.languageCode
                    )
                }

                else -> {
                    throw IllegalArgumentException("Wrong parameter: $legal")
                }
            } ?: default
            // Writes the Compose state back on the main thread.
            withContext(Dispatchers.Main) {
                setHtmlState(LegalItemState.Success(html))
            }
        }
    }

    private fun setHtmlState(state: LegalItemState) {
        _htmlState.value = state
    }
}
