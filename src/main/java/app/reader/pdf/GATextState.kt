package app.reader.pdf

import app.annotation.Annotation2.GaTextAnnotation

data class GATextState(
  val gaText : GaTextAnnotation? = null,
  val isShowKeyboard: Boolean = false
) {
  /**
   * False when there is no text annotation or its uuid is blank.
   */
  val hasText = this.gaText?.uuid?.isNotBlank() == true
}
