/*
 * Names the eight handle spots on a selection rectangle: four corners and four edge midpoints.
 */
package app.pdf.overlay

enum class HandlePosition {
    LEFT_TOP, MIDDLE_TOP, RIGHT_TOP, LEFT_MIDDLE, RIGHT_MIDDLE, LEFT_BOTTOM, MIDDLE_BOTTOM, RIGHT_BOTTOM
}
