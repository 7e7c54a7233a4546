/*
 * Builds a c_2 from a canvas callback that highlights search matches. When selection is enabled,
 * it picks the search result for the current version and page and maps each match's character
 * offsets onto the page's words. The painter then draws those words with a background and no
 * handles through WordSelectionOverlay, sized to the view model's page size. Otherwise the
 * callback draws nothing.
 */
package app.reader.pdf

import android.graphics.Canvas
import android.graphics.Paint
import app.annotation.PageWord
import app.annotation.SearchResultItem
import app.pdf.overlay.WordSelectionOverlay
import app.reader.page.PageUiState as PageState
import app.reader.page.PdfViewModel
import com.github.barteksc.pdfviewer.c_2
import com.github.barteksc.pdfviewer.f_2

class WordHighlighter(private val viewModel: PdfViewModel) {

  private fun drawHighlights(
    view: f_2,
    highlighter: WordHighlighter,
    affectedWords: List<PageWord>,
    paint: Paint,
    canvas: Canvas
  ) {
    val overlay = WordSelectionOverlay(
      view = view,
      sizePoints = highlighter.viewModel.layout.pageSize,
      words = affectedWords,
      showBackground = true,
      showHandles = false,
      startHandle = null,
      endHandle = null,
      paint = paint
    )
    overlay.draw(canvas = canvas)
  }

  private fun drawNothing(canvas: Canvas) {}

  fun createPainter(view: f_2, paint: Paint): c_2 {

    if (viewModel.selectionState.isEnabled) {

      val searchResults = this.viewModel.selectionState.searchResults
      val versionId = this.viewModel.version.id
      // Result pages are one-based: renderId 0 matches pageNumber 1.
      val pageNumber = this.viewModel.renderId + 1
      val searchResult: SearchResultItem? = searchResults.find { it.versionId == versionId && it.pageNumber == pageNumber }

      val affectedWords = ArrayList<PageWord>()
      val pageState = viewModel.pageState

      if (pageState is PageState.Content) {

        val offsets = searchResult?.offsets
        if (offsets != null) {
          for (offset in offsets) {

            // Walk the page's words by character position (one separator after each word)
            // and collect every word the match overlaps
            val end = offset.position + offset.length
            var charIndex = 0
            for (pageWord in pageState.page.words) {

              // Example with words ab, cde, f and a match at position 3, length 2: end is 5. ab
              // brings charIndex to 2, below 3, so it is skipped; cde brings it to 6 and is added;
              // the next charIndex, 7, exceeds 5 and stops the walk.
              if (charIndex > end) break
              charIndex += pageWord.word.length
              if (charIndex >= offset.position) affectedWords.add(pageWord)
              charIndex++
            }
          }
        }
      }
      // Matched words are gathered once here, and the painter redraws that same list on each call.
      return c_2 { drawHighlights(view = view, highlighter = this, affectedWords = affectedWords, paint = paint, canvas = it) }
    }
    return c_2 { drawNothing(canvas = it) }
  }
}
