/*
 * Lists the reader's content tabs in declaration order and builds the visible subset by dropping
 * TOC or Media when their flags are false.
 */
package de.peltetro.lookup.ui.reader.content

enum class ContentTab {
    TOC, Overview, Media, Annotations, Bookmarks;

    companion object {

        fun getVisibleTabs(showToc: Boolean = true, showMedia: Boolean = true): List<ContentTab> {
            return mutableListOf(*entries.toTypedArray()).apply {
                if (!showToc)
                    remove(TOC)

                if (!showMedia)
                    remove(Media)
            }
        }
    }

}
