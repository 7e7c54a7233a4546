/*
 * Horizontal directions a slide can run, relative to layout start and end.
 */
package ui.common

enum class SlideDirection {
    StartToEnd,
    EndToStart
}
