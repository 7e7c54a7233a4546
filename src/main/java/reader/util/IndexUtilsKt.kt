package reader.util

import app.annotation.DocumentVersionExtended
import app.annotation.PageInfo

/**
 * Search the *position* of a Page (by index in the main document) within a group version.
 */
fun DocumentVersionExtended.findPositionInGroup(
    pageIndex: Int,
    pages: List<PageInfo>?
): Int {
    // Only trial versions need mapping by page id; otherwise the position and the index are the
    // same number.
    return if (trial) {
        val id = this.pages[pageIndex].id
        // Returns -1 when pages is null or holds no page with that id; pageIndex must be valid for
        // this.pages or the lookup throws.
        pages?.indexOfFirst { it.id == id } ?: -1
    } else {
        pageIndex
    }
}

/**
 * Search the *index* of a Page (by position in a group version) within the main document.
 */
fun DocumentVersionExtended.findPositionInList(
    pageIndex: Int,
    pages: List<PageInfo>?
): Int {
    return if (trial) {
        // A trial version with no group pages can't be mapped; -1 matches the not-found result of
        // indexOfFirst.
        if (pages == null) return -1
        val id = pages[pageIndex].id
        this.pages.indexOfFirst { it.id == id }
    } else {
        pageIndex
    }
}
