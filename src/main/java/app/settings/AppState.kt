package app.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Application state.
 */
@Serializable
@SerialName("com.example.lookup.domain.model.datastore.AppState")
data class AppState constructor(
    val isLibraryInvalidated: Boolean = false,
    val legalDocumentsConfig: LegalDocumentsConfig? = null,
    val clientState: ClientStateLocal? = null,
    val socialNetworksUpdateTimestamp: Long? = null,
    val isNewsLoaded: Boolean = false,
    val sentFcmToken: String? = null,
    val rateUsState: RateUsState = RateUsState(),
    val showCreateAnnotationAlertForUnauthorizedUser: Boolean = true,
)
