package app.util

import app.annotation.PageWord
import app.annotation.PlacedAnnotation
import kotlin.math.min

/** Common punctuation marks that should attach to the previous word */
private val closingPunctuation = charArrayOf(',', '.', '!', '?', ';', ')', '>', ']', '}', '’', '”', '»', ':', '/', '…', '%', '“')

/** Common punctuation marks that should attach to the next word */
private val openingPunctuation = charArrayOf('(', '<', '[', '{', '‘', '«', '/', '$', '€', '#', '№', '„')

/**
 * Finds the lowest x value across all words.
 */
fun List<PageWord>.minConfidence(): Float {
    // An empty list, or words without boxes, yields Float.MAX_VALUE.
    var value = Float.MAX_VALUE
    for (word in this) {
        for (boundingBox in word.boxList) {
            value = min(value, boundingBox.minX)
        }
    }
    return value
}

/**
 * Joins words with appropriate spacing, accounting for punctuation.
 * Opening punctuation (like "(") doesn't get space after it.
 * Closing punctuation (like ".") doesn't get space before it.
 */
fun List<PageWord>.joinWords(): String {
    val sb = StringBuilder()
    var insertSpace = false
    for (word in this) {
        // Empty words are skipped and leave the spacing state unchanged.
        if (word.word.isEmpty()) {
            continue
        }
        // Example: "(", "a", ")", "." joins to "(a)." with no spaces. '/' sits in both sets, so it
        // never gets a space on either side.
        if (insertSpace and closingPunctuation.contains(word.word.first()).not()) {
            sb.append(' ')
        }
        sb.append(word.word)
        insertSpace = openingPunctuation.contains(word.word.last()).not()
    }
    return sb.toString()
}

/**
 * Clips a word list to only the portion that belongs to a given page.
 * Handles these cases:
 * - Annotation starts and ends on the same page
 * - Annotation starts on this page but continues to next
 * - Annotation started on previous page and ends on this page
 * - Page is in the middle of annotation range
 * Any other page gets an empty list.
 */
fun PlacedAnnotation.clipWordsToPage(pageIndex: Int, pageWords: List<PageWord>): List<PageWord> {
    val place = this.place
    return if (place.pageFromIndex == pageIndex && pageIndex == place.pageToIndex) {
        // wordEndIndex is inclusive, hence the + 1. Both indices must lie within pageWords, or
        // subList throws.
        pageWords.subList(place.wordStartIndex, place.wordEndIndex + 1)
    } else if (place.pageFromIndex == pageIndex && pageIndex < place.pageToIndex) {
        pageWords.subList(place.wordStartIndex, pageWords.size)
    } else if (place.pageFromIndex < pageIndex && pageIndex == place.pageToIndex) {
        pageWords.subList(0, place.wordEndIndex + 1)
    } else if (place.pageFromIndex < pageIndex && pageIndex < place.pageToIndex) {
        // The whole page lies inside the annotation, so the list is returned as is.
        pageWords
    } else {
        listOf()
    }
}
