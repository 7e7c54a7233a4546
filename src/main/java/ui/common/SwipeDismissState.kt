package ui.common

enum class SwipeDismissState {
    /**
     * Other states name which side is fully revealed by a swipe.
     */
    Default, // Default state, no swipe reveals
    FullyRevealedEnd,
    FullyRevealedStart
}
