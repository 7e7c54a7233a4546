/*
 * Locates one annotated text span inside a versioned annotation by page range and word range, with
 * its own update timestamp and sync state.
 */
package app.annotation

data class AnnotationPlace2(
    val uuid: String,
    val annotationUuid: String,
    val versionId: Long,
    val pageFromIndex: Int,
    val pageToIndex: Int,
    val wordStartIndex: Int,
    val wordEndIndex: Int,
    val annotatedText: String,
    val updateTimestamp: Long,
    val syncState: SyncState,
) {
    /**
     * Both getters return the zero-based pageFromIndex plus one, so index 0 gives 1.
     */
    val pageFromIndexPlusOne get() = pageFromIndex + 1
    val pageFromDisplayIndex get() = pageFromIndex + 1

    /**
     * Prints the name AnnotationPlace instead of the class name, and includes the full annotated
     * text.
     */
    override fun toString(): String {
        return "AnnotationPlace(uuid=$uuid, annotationUuid=$annotationUuid, versionId=$versionId, " +
            "pageFromIndex=$pageFromIndex, pageToIndex=$pageToIndex, wordStartIndex=$wordStartIndex, " +
            "wordEndIndex=$wordEndIndex, annotatedText=$annotatedText, updateTimestamp=$updateTimestamp, " +
            "syncState=$syncState)"
    }
}
