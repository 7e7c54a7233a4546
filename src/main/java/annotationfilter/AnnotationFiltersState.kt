/*
 * Holds one snapshot for the annotation filter screen: all folders, plus the folders, attachment
 * types and annotation types currently checked.
 */
package annotationfilter

import app.annotation.AnnotationFolder
import app.settings.AnnotationAttachmentTypeFilter
import app.settings.AnnotationTypeFilter

data class AnnotationFiltersState(
    val folders: List<AnnotationFolder>,
    val checkedFolders: List<AnnotationFolder>,
    val checkedAttachmentTypes: List<AnnotationAttachmentTypeFilter>,
    val checkedAnnotationTypes: List<AnnotationTypeFilter>,
)
