/*
 * Links a page to a version with a page number and PageInfo, compared and hashed by value over all
 * four fields.
 */
package app.entity

import app.annotation.PageInfo

class PageToVersionEntity(
    val pageId: Long,
    val versionId: Long,
    val number: Int,
    val info: PageInfo,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PageToVersionEntity) return false

        if (pageId != other.pageId) return false
        if (versionId != other.versionId) return false
        if (number != other.number) return false
        if (info != other.info) return false

        return true
    }

    override fun hashCode(): Int {
        var result = pageId.hashCode()
        result = 31 * result + versionId.hashCode()
        // The Int number is added directly instead of through hashCode, which yields the same
        // value for an Int.
        result = 31 * result + number
        result = 31 * result + info.hashCode()
        return result
    }

    override fun toString(): String {
        return "PageToVersionEntity(pageId=$pageId, versionId=$versionId, number=$number, info=$info)"
    }

}
