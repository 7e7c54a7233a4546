/*
 * Declares two touch mode constants, SELECT and MOVE.
 */
package app.reader.gesture

internal enum class TouchMode {
    SELECT, MOVE
}
