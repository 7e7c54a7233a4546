/*
 * The menu entries of the annotations tab, each carrying the drawable and string resources that
 * ItemRange needs for its icon and title.
 */
package app.reader.annotations

import app.overview.ItemRange
import de.silkcodeapps.kohlhammer.feuerwehr.R

/** The entries of the annotations tab's menu. */
enum class AnnotationsTabAction(override val iconRes: Int, override val titleRes: Int) : ItemRange {
    ANNOTATION_FOLDERS_CREATE(R.drawable.ic_folder_new, R.string.annotations_folders_create_title),
    ANNOTATIONS_EXPORT(R.drawable.ic_share, R.string.export_annotations_title),
}
