/*
 * Models the kinds of content attached to a parent annotation as one sealed hierarchy, so a `when`
 * over Annotation2 can be checked for every subclass. Each variant has its own uuid, the parent's
 * annotationUuid, an update time and a sync state. Unless given, the time is the wall-clock millis
 * when the constructor runs and the state is SyncState.New. Most variants are data classes with
 * toString overridden to print a short tag instead of the class name.
 */
package app.annotation

import android.net.Uri

sealed class Annotation2() {
  abstract val uuid: String
  /**
   * Computed on every read from uuid, so it always equals uuid and stores nothing.
   */
  val uid: String get() = uuid
  abstract val annotationUuid: String
  /**
   * The subclass default is evaluated per construction, but a data class's copy() keeps the old
   * value unless a new one is passed.
   */
  abstract val updateTimestamp: Long
  abstract val syncState: SyncState

  /// Link
  data class LinkAnnotation(
      override val uuid: String,
      override val annotationUuid: String,
      val uri: Uri,
      override val updateTimestamp: Long = System.currentTimeMillis(),
      override val syncState: SyncState = SyncState.New,
  ) : Annotation2() {
    /**
     * Prints "Link(...)" instead of the generated "LinkAnnotation(...)". The fields are listed in
     * constructor order.
     */
    override fun toString(): String {
      return "Link(uuid=$uuid, annotationUuid=$annotationUuid, uri=$uri, updateTimestamp=$updateTimestamp, syncState=$syncState)"
    }
  }

  /// Image
  data class ImageAnnotation(
      override val uuid: String,
      override val annotationUuid: String,
      override val updateTimestamp: Long = System.currentTimeMillis(),
      override val syncState: SyncState = SyncState.New,
  ) : Annotation2() {
    override fun toString(): String {
      return "Image(uuid=$uuid, annotationUuid=$annotationUuid, updateTimestamp=$updateTimestamp, syncState=$syncState)"
    }
  }

  /// Audio
  data class AudioAnnotation(
      override val uuid: String,
      override val annotationUuid: String,
      override val updateTimestamp: Long = System.currentTimeMillis(),
      override val syncState: SyncState = SyncState.New,
  ) : Annotation2() {
    override fun toString(): String {
      return "Audio(uuid=$uuid, annotationUuid=$annotationUuid, updateTimestamp=$updateTimestamp, syncState=$syncState)"
    }
  }

  /// Text
  data class TextAnnotation(
      override val uuid: String,
      override val annotationUuid: String,
      val text: String,
      override val updateTimestamp: Long = System.currentTimeMillis(),
      override val syncState: SyncState = SyncState.New,
  ) : Annotation2() {
    /**
     * The whole text is printed, so long notes give long log lines.
     */
    override fun toString(): String {
      return "Text(uuid=$uuid, annotationUuid=$annotationUuid, text=$text, updateTimestamp=$updateTimestamp, syncState=$syncState)"
    }
  }

  /// Title
  class TitleAnnotation(
      override val uuid: String,
      override val annotationUuid: String,
      val title: String,
      override val updateTimestamp: Long = System.currentTimeMillis(),
      override val syncState: SyncState = SyncState.New,
  ) : Annotation2()

  /// Drawing
  data class GaDrawingAnnotation(
      override val uuid: String,
      override val annotationUuid: String,
      val thickness: Int,
      val opacity: Int,
      val color: Int,
      val gaMatrix: GaMatrix,
      val path: GaPath,
      override val updateTimestamp: Long = System.currentTimeMillis(),
      override val syncState: SyncState = SyncState.New,
  ) : Annotation2() {
    /**
     * gaMatrix and path are shown through their own toString.
     */
    override fun toString(): String {
      return "GaDrawing(uuid=$uuid, annotationUuid=$annotationUuid, thickness=$thickness, opacity=$opacity, color=$color, gaMatrix=$gaMatrix, path=$path, updateTimestamp=$updateTimestamp, syncState=$syncState)"
    }
  }

  /**
   * Holds text drawn inside a box. The size, thickness and colour fields are plain Ints whose
   * ranges this class never checks.
   */
  data class GaTextAnnotation(
      override val uuid: String,
      override val annotationUuid: String,
      val box: Box,
      val fontSize: Int,
      val fontColor: Int,
      val borderThickness: Int,
      val borderColor: Int,
      val backgroundColor: Int,
      val text: String,
      override val updateTimestamp: Long = System.currentTimeMillis(),
      override val syncState: SyncState = SyncState.New,
  ) : Annotation2() {
    override fun toString(): String {
      return "GaText(uuid=$uuid, annotationUuid=$annotationUuid, box=$box, fontSize=$fontSize, fontColor=$fontColor, borderThickness=$borderThickness, borderColor=$borderColor, backgroundColor=$backgroundColor, text=$text, updateTimestamp=$updateTimestamp, syncState=$syncState)"
    }
  }
}
