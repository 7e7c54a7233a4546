/*
 * Holds one annotation folder's ownership, sharing, version and sync state; a new instance
 * defaults to version 0 and New.
 */
package app.annotation

data class AnnotationFolder(
    val uuid: String,
    val title: String? = null,
    val isOwned: Boolean,
    val isShared: Boolean,
    val shareName: String?,
    val version: Long = 0,
    val syncState: SyncState = SyncState.New,
) {
    /**
     * True only when uuid equals "personal"; it is computed once at construction.
     */
    val isPersonal = (uuid == "personal")

    companion object
}
