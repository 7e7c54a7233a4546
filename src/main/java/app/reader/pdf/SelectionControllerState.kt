/*
 * Holds the selected drawing annotation, if any, and whether one exists.
 */
package app.reader.pdf

import app.annotation.Annotation2.GaDrawingAnnotation

data class SelectionControllerState(
  val selectedGA: GaDrawingAnnotation? = null
) {
  val hasSelection: Boolean = selectedGA != null
}
