/*
 * Holds a drawing path with stroke settings and flags an operation-free path.
 */
package app.reader.pdf

import app.annotation.GaPath

data class DrawingState(
  val path: GaPath = GaPath(),
  val thickness: Int = 0,
  val opacity: Int = 0,
  val color: Int = 0
) {
  val pathEmpty: Boolean = path.operationsList.isEmpty()
}
