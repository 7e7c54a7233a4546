/*
 * Holds a page row linking an id to a document id and a LoadState, compared by value across all
 * three fields.
 */
package app.entity

import app.annotation.LoadState

class PageEntity(
    val id: Long,
    val documentId: Long,
    val loadingStatus: LoadState,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PageEntity) return false

        if (id != other.id) return false
        if (documentId != other.documentId) return false
        if (loadingStatus != other.loadingStatus) return false

        return true
    }

    /**
     * Folds each field into the running hash by multiplying by 31, using the same fields equals
     * compares, so equal pages hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + documentId.hashCode()
        result = 31 * result + loadingStatus.hashCode()
        return result
    }

    override fun toString(): String {
        return "PageEntity(id=$id, documentId=$documentId, loadingStatus=$loadingStatus)"
    }

}
