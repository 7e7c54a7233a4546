/*
 * Models a file tree in which a Folder holds child nodes that are files or nested folders, and
 * every node carries an id and a name.
 */
package app.annotation

sealed class FileNode {
    abstract val id: Long
    abstract val name: String

    data class File2(
        override val id: Long,
        override val name: String,
        val isNew: Boolean,
        val readRights: Boolean,
    ) : FileNode() {
        /**
         * Prints the name File instead of File2.
         */
        override fun toString(): String {
            return "File(id=$id, name=$name, isNew=$isNew, readRights=$readRights)"
        }
    }

    /**
     * Because children can be folders, the tree can be any depth, and data-class equality compares
     * the whole subtree.
     */
    data class Folder(
        override val id: Long,
        override val name: String,
        val isNew: Boolean,
        val teaserExists: Boolean,
        val children: List<FileNode>,
    ) : FileNode()
}
