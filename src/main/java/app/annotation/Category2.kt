/*
 * Holds a category's local id, optional remote id, ordering value and name, and flags when the
 * remote id is null.
 */
package app.annotation

data class Category2(
    val id: Long,
    val remoteId: Long?,
    val orderliness: Int,
    val name: String
) {
    val noRemoteId: Boolean = remoteId == null

    override fun toString(): String {
        return "Category(id=$id, remoteId=$remoteId, orderliness=$orderliness, name=$name)"
    }

    companion object
}
