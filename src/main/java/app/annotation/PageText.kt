/*
 * Pairs a page's raw bytes with its words; wordList returns the same list as words.
 */
package app.annotation

class PageText(val data: ByteArray, val words: List<PageWord>) {
    val wordList: List<PageWord> get() = words
}
