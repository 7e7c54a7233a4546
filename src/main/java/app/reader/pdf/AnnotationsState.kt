/*
 * Immutable state for the annotation panel: matched annotations with their attachments at the same
 * positions, an optional selected index, pending add targets, an error and dialog flags. Body
 * properties are derived from the selected index once, when an instance is built, so copy() with a
 * new index recomputes them. Being outside the constructor, they take no part in equals or
 * hashCode.
 */
package app.reader.pdf

import app.annotation.Annotation2
import app.annotation.Annotation2.AudioAnnotation
import app.annotation.Annotation2.ImageAnnotation
import app.annotation.Annotation2.LinkAnnotation
import app.annotation.Annotation2.TextAnnotation
import app.annotation.Annotation2.TitleAnnotation
import app.annotation.PlacedAnnotation
import app.api.ApplicationError

data class AnnotationsState(
  val matchedAnnotationsList: List<PlacedAnnotation> = emptyList(),
  val matchedAnnotationsAttachments: List<List<Annotation2>> = emptyList(),
  val selectedAnnotationIndex: Int? = null,
  val addNoteAnnotation: PlacedAnnotation? = null,
  val addImageAnnotation: PlacedAnnotation? = null,
  val addAudioAnnotation: PlacedAnnotation? = null,
  val addLinkAnnotation: PlacedAnnotation? = null,
  val addPdfAnnotation: PlacedAnnotation? = null,
  val addToFolderAnnotation : PlacedAnnotation? = null,
  val interactionError: ApplicationError? = null,
  val displayAnnotationFolderPicker: Boolean = false,
  val displayAnnotationFolderCreationDialog: Boolean = false,
  val overlappingError: Boolean = false
) {
  //Selected annotation related
  val selectedAnnotation: PlacedAnnotation? = selectedAnnotationIndex?.let { matchedAnnotationsList[it] }
  /**
   * The selected index reads both lists, so each must have more entries than that index or
   * construction throws.
   */
  private val selectedAttachments: List<Annotation2>? = selectedAnnotationIndex?.let { matchedAnnotationsAttachments[it] }
  val hasAttachments: Boolean = (selectedAttachments != null) && selectedAttachments.isNotEmpty()

  // Each attachment kind is limited to 5 per annotation
  val canAddNote = if (selectedAttachments != null) {
    selectedAttachments.count { it is TextAnnotation } < 5
  } else {
    true
  }

  val canAddImage = if (selectedAttachments != null) {
    selectedAttachments.count { it is ImageAnnotation } < 5
  } else {
    true
  }

  val canAddAudio = if (selectedAttachments != null) {
    selectedAttachments.count { it is AudioAnnotation } < 5
  } else {
    true
  }

  val canAddLink = if (selectedAttachments != null) {
    selectedAttachments.count { it is LinkAnnotation } < 5
  } else {
    true
  }

  /**
   * The pdf limit counts TitleAnnotation attachments.
   */
  val canAddPdf = if (selectedAttachments != null) {
    selectedAttachments.count { it is TitleAnnotation } < 5
  } else {
    true
  }

  val hasSelectedAnnotation: Boolean = selectedAnnotation != null
}
