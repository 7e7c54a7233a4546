/*
 * Models search results as a sealed hierarchy. Snippet items carry only an id, an internal id, a
 * title and snippet text. File and link items share the file metadata declared by ItemBase.
 * Because both SearchItem and ItemBase are sealed, a when over either can cover every case without
 * an else branch. Each data class overrides toString with a short label in place of its class
 * name.
 */
package app.annotation

sealed class SearchItem {

    abstract val title: String

    data class FileItem(
        val id: Long,
        val internalId: String,
        override val title: String,
        override val description: String?,
        override val origin: String?,
        override val type: String?,
        override val fileName: String?,
        override val sizeKb: Int,
        override val numberOfPages: Int?,
    ) : ItemBase() {
        override fun toString(): String {
            return "File(id=$id, internalId=$internalId, title=$title, description=$description, origin=$origin, " +
                "type=$type, fileName=$fileName, sizeKb=$sizeKb, numberOfPages=$numberOfPages)"
        }
    }

    data class SnippetItem(
        val id: Long,
        val internalId: String,
        override val title: String,
        val snippet: String,
    ) : SearchItem() {
        override fun toString(): String {
            return "Snippet(id=$id, internalId=$internalId, title=$title, snippet=$snippet)"
        }
    }

    /**
     * Has the same fields as a file result, plus the link string.
     */
    data class LinkItem(
        val id: Long,
        val internalId: String,
        override val title: String,
        override val description: String?,
        override val origin: String?,
        override val type: String?,
        override val fileName: String?,
        override val sizeKb: Int,
        override val numberOfPages: Int?,
        val link: String,
    ) : ItemBase() {
        override fun toString(): String {
            return "Link(id=$id, internalId=$internalId, title=$title, description=$description, origin=$origin, " +
                "type=$type, fileName=$fileName, sizeKb=$sizeKb, numberOfPages=$numberOfPages, link=$link)"
        }
    }

    /**
     * Shared base for file and link results; every member is abstract, so each subclass supplies
     * all six values through its constructor.
     */
    sealed class ItemBase : SearchItem() {
        abstract val description: String?
        abstract val origin: String?
        abstract val type: String?
        abstract val fileName: String?
        abstract val sizeKb: Int
        abstract val numberOfPages: Int?
    }
}
