/*
 * Pairs a list of file nodes with their modification date.
 */
package app.annotation

import java.util.Date

data class MediaTree(val items: List<FileNode>, val modifiedAt: Date)
