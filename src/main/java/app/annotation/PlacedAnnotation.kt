package app.annotation

data class PlacedAnnotation(
    val uuid: String, val folders: List<AnnotationFolder>,
    val type: ReaderState, val place: AnnotationPlace2, val updateTimestamp:Long, val syncState:SyncState
) {

    /**
     * Despite the name, this yields each folder's uuid rather than any display name.
     */
    val folderNames: List<String>
        get() {
            return folders.map { it.uuid }
        }

    /**
     * True when at least one folder is owned; an empty folder list gives false.
     */
    /** Only annotations in a folder of the reader's own can be changed (their range moved). */
    val isEditable: Boolean get() = hasAnyFlaggedFolder()
    val isDeselectable: Boolean get() = isEditable

    fun hasAnyFlaggedFolder():Boolean {
        return folders.any { it.isOwned }
    }
}
