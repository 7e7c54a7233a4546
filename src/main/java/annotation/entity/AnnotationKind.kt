/*
 * Enumerates five fixed annotation kinds, each a plain constant without data.
 */
package annotation.entity

enum class AnnotationKind {
    MARKED,
    STRIKETHROUGH,
    UNDERLINE,
    BOOKMARK,
    GRAPHIC
}
