/*
 * Lists five drag states: none, touch, move, drag left and drag right.
 */
package app.reader.gesture

internal enum class DragMode { NONE, TOUCH, MOVE, DRAG_LEFT, DRAG_RIGHT }
