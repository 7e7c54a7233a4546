/*
 * Holds the immutable snapshot the folder UI renders, combining folders, picker state and the
 * default folder id.
 */
package app.annotations.ui

import app.annotation.AnnotationFolder

data class FoldersState(
	val folders: List<AnnotationFolder> = emptyList(),
	val folderPickerState: AnnotationsState = AnnotationsState.Inactive,
	val defaultFolderId: String? = null
) {
	fun isDefaultFolder(folder: AnnotationFolder): Boolean {
		return folder.uuid == defaultFolderId
	}
}
