/*
 * Holds annotations queued for erasing, finds one by uuid, and flags an empty queue.
 */
package app.reader.pdf

import app.annotation.Annotation2

data class EraserState(
  val annotationsToDelete: List<Annotation2> = emptyList()
) {
  fun findAnnotation(uuid: String): Annotation2? {
    return annotationsToDelete.find { it.uuid == uuid }
  }

  val empty: Boolean = annotationsToDelete.isEmpty()
}
