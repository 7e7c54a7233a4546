/*
 * Serializable enum of five cover sizes, encoded by kotlinx under each constant's name.
 */
package app.remote.dto

import kotlinx.serialization.Serializable

@Serializable
enum class CoverSize { BIG, SMALL, IPAD_BIG, DESKTOP_SMALL, DESKTOP}
