/*
 * Serializable wrapper around a single statistic string, keyed statistic in JSON.
 */
package app.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StatisticsDTO(val statistic: String)
