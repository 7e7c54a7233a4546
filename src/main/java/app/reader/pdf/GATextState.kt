/*
 * Holds an optional text annotation and keyboard flag; hasText needs a non-blank uuid.
 */
package app.reader.pdf

import app.annotation.Annotation2.GaTextAnnotation

data class GATextState(
  val text : GaTextAnnotation? = null,
  val showKeyboard: Boolean = false
) {
  val hasText = this.text?.uuid?.isNotBlank() == true
}
