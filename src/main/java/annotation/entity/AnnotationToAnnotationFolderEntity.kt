/*
 * Links one annotation to one folder by uuid; the companion holds field names as strings.
 */
package annotation.entity

data class AnnotationToAnnotationFolderEntity(
    val annotationUuid: String,

    val folderUuid: String
) {
    companion object {
        const val ANNOTATION_UUID_FIELD = "annotationUuid"
        const val FOLDER_UUID_FIELD = "annotationFolderUuid"
    }
}
