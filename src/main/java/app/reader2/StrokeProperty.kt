/*
 * Enumerates the stroke properties, including a None value alongside the others.
 */
package app.reader2

enum class StrokeProperty {
    None,
    Thickness,
    Opacity,
    Color
}
