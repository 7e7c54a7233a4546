/*
 * Serializable page, link and table-of-contents data for one document version, written under a
 * fixed serial name; firstPage defaults to null.
 */
package app.annotation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.domain.model.DocumentVersionData")
data class DocumentVersionData(
    val pagesInfo: List<PageInfo>,
    val linkInfoList: List<LinkInfo2>,
    val tocElements: List<TocElement>,
    val firstPage: Int? = null,
    val authorExists: Boolean,
)
