/*
 * Serializable publication sort choice, NONE or BY_DATE, encoded by constant name.
 */
package app.remote.dto

import kotlinx.serialization.Serializable

@Serializable
enum class SortPublications {
    NONE,
    BY_DATE
}
