/*
 * Serializable holder of one device token, written to JSON under the key deviceToken.
 */
package app.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenRequestDTO(@SerialName("deviceToken") val token: String)
