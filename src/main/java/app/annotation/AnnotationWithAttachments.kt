/*
 * Pairs a placed annotation with its attachment list; toString labels the pair as visible
 * attachments.
 */
package app.annotation

/**
 * An annotation and its visible [attachments].
 */
data class AnnotationWithAttachments(
    val annotation: PlacedAnnotation,
    val attachments: List<Annotation2>,
) {
    override fun toString(): String {
        return "AnnotationWithVisibleAttachments(annotation=$annotation, attachments=$attachments)"
    }
}
