/*
 * Backs a print-shop screen with one Compose state object. On creation it reads the version id
 * from the saved state, loads that document once, and then fetches and formats its price. Every
 * change replaces uiState with a modified copy, so the UI always observes whole snapshots. Errors
 * and one-shot events stay in the state until dismissError or dismissMessage clears them.
 */
package de.peltetro.lookup.ui.reader.printshop

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.annotations.domain.DocumentsRepository
import app.annotations.domain.ProfileRepository
import app.printshop.PrintShopEvent
import app.printshop.PrintShopState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import result2.Result
import java.text.NumberFormat
import java.util.Locale

class PrintShopViewModel(
    savedStateHandle: SavedStateHandle,
    private val printShopRepository: ProfileRepository,
    private val documentsRepository: DocumentsRepository
): ViewModel() {

    /**
     * This is a required navigation argument; if "version_id" is missing, construction throws.
     */
    private val versionId: Long = savedStateHandle.get<Long>("version_id")!!

    var uiState by mutableStateOf(PrintShopState())
        private set

    init{
        viewModelScope.launch {
            // first() takes only the current emission, so later document changes never reach the
            // state, and the price load starts only after this returns.
            val version = documentsRepository.observeDocument(versionId).first()
            uiState = uiState.copy(version = version)
            loadPrice()
        }
    }

    private suspend fun loadPrice(){
        uiState = uiState.copy(isPriceLoadingInProgress = true)
        val priceResult = printShopRepository.getProfile(versionId)
        if (priceResult is Result.Success){
            val printShopPrice = priceResult.value
            // The price gets exactly two decimals in the device locale, so 12.5 becomes "12.50" or
            // "12,50". A non-null currency is prefixed with a non-breaking space so it stays on
            // the same line as the amount.
            val format = NumberFormat.getNumberInstance(Locale.getDefault())
            format.minimumFractionDigits = 2
            format.maximumFractionDigits = 2
            var price =  format.format(printShopPrice.price)
            if (printShopPrice.currency != null){
                price = "${printShopPrice.currency}\u00A0$price"
            }
            uiState = uiState.copy(
                price = price,
                isPriceLoadingInProgress = false,
            )
        }
        // The failure is stored in error and stays there until dismissError sets it to null.
        if (priceResult is Result.Error){
            uiState = uiState.copy(
                isPriceLoadingInProgress = false,
                error = priceResult.error
            )
        }
    }

    fun dismissError(){
        uiState = uiState.copy(
            error = null
        )
    }


    fun dismissMessage(){
        uiState = uiState.copy(
            event = null
        )
    }

    /**
     * Nothing is returned. The URL from getAvatarUrl is delivered as a PrintShopEvent in uiState
     * and held until dismissMessage clears it, and isOrderInProgress is true while the call runs.
     */
    fun getLandingPageUrl(){
        viewModelScope.launch {
            uiState = uiState.copy(
                isOrderInProgress = true
            )
            val urlResult = printShopRepository.getAvatarUrl(versionId)
            if (urlResult is Result.Success){
                uiState = uiState.copy(
                    isOrderInProgress = false,
                    event = PrintShopEvent(urlResult.value)
                )
            }
            if (urlResult is Result.Error){
                uiState = uiState.copy(
                    isOrderInProgress = false,
                    error = urlResult.error
                )
            }
        }
    }

}
