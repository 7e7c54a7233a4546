package app.reader2

/**
 * Names which style property is being edited; None means no property is.
 */
enum class StyleTarget {
    None,
    FontSize,
    FontColor,
    BorderThickness,
    BorderColor,
    BackgroundColor,
}
