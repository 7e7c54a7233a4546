/*
 * Serializable counters of app launches and created annotations, plus whether the rate-us prompt
 * was already shown.
 */
package app.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.domain.model.datastore.RateUsState")
data class RateUsState(
    val appLaunchTimes: Int = 0,
    val annotationsCreatedCount: Int = 0,
    val isRateUsShown: Boolean = false,
)
