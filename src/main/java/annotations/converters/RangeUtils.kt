package annotations.converters

// End of a chunk of up to 150 items starting at start, capped at max
fun clampEnd(start: Int, max: Int): Int {
    // For example, start 300 with max 400 gives 400, and start 0 with max 1000 gives 150.
    return kotlin.math.min(start + 150, max)
}
