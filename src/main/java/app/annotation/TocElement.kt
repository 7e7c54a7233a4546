/*
 * A serializable table-of-contents entry whose inners nest child entries; fromPageStart may be
 * null.
 */
package app.annotation

import kotlinx.serialization.Serializable

@Serializable
data class TocElement(
    val pageDst: Int,
    val caption: String,
    val inners: List<TocElement>,
    val fromPageStart: Boolean?
) {
    companion object
}
