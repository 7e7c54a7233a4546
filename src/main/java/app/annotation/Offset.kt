package app.annotation

/**
 * A range given by its start [position] and its [length].
 */
data class Offset(val position: Int, val length: Int)
