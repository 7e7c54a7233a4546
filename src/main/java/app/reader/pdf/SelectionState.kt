/*
 * Holds the selected page words, whether carriages show, and where the left and right ones sit.
 */
package app.reader.pdf

import androidx.compose.ui.geometry.Offset
import app.annotation.PageWord

data class SelectionState(
  val selectedWords: List<PageWord> = emptyList(),
  val showCarriages: Boolean = false,
  val leftCarriageOffset: Offset? = null,
  val rightCarriageOffset : Offset? = null
)
