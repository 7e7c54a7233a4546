/*
 * Serializable result ordering choice, by relevance or by page, encoded by name.
 */
package app.remote.dto

import kotlinx.serialization.Serializable

@Serializable
enum class SortResult {
    BY_RELEVANCE,
    BY_PAGE
}
