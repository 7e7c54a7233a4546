package reader.draw

/**
 * Anchor is the point that defines the location of a pdf when converting to screen coordinates.
 */
public enum class Anchor {
    TOP_LEFT,
    /**
     * With BOTTOM_LEFT, PageAnchor mirrors y against the view height.
     */
    BOTTOM_LEFT
}
