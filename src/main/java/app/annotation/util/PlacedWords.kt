/*
 * Cuts a placed annotation's word range down to one page, joins words into annotation text, and
 * finds the horizontal middle of a selection.
 */
package app.annotation.util

import app.annotation.PageWord
import app.annotation.PlacedAnnotation

/** The words of the page [pageIndex] that the annotation covers (its range may span pages). */
fun PlacedAnnotation.placedWordsOf(pageIndex: Int, words: List<PageWord>): List<PageWord> {
    if (pageIndex < place.pageFromIndex || pageIndex > place.pageToIndex || words.isEmpty()) return emptyList()
    // Only the first and last pages of the range are cut. Pages 2 to 4 with words 5 to 3 give word
    // 5 onward on page 2, all of page 3, and words 0 to 3 on page 4.
    val from = if (pageIndex == place.pageFromIndex) place.wordStartIndex.coerceAtLeast(0) else 0
    val to = if (pageIndex == place.pageToIndex) place.wordEndIndex.coerceAtMost(words.lastIndex) else words.lastIndex
    return if (from > to) emptyList() else words.subList(from, to + 1)
}

/** The text of selected words as stored with an annotation. */
fun List<PageWord>.annotatedTextOf(): String = joinToString(" ") { it.word }

/** The middle, in page points, between the selection's left and right ends. */
fun List<PageWord>.selectionCenterX(): Float {
    val boxes = flatMap { it.boxList }
    return ((boxes.minOfOrNull { it.minX } ?: 0f) + (boxes.maxOfOrNull { it.maxX } ?: 0f)) / 2
}
