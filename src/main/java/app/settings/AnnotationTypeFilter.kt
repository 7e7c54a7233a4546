/*
 * Names the highlight colors and line styles an annotation filter can select.
 */
package app.settings

import kotlinx.serialization.SerialName

@SerialName("de.example.lookup.domain.model.datastore.AnnotationTypeFilter")
enum class AnnotationTypeFilter {
    YELLOW,
    PINK,
    GREEN,
    BLUE,
    UNDERLINE,
    STRIKETHROUGH,
}
