package app.reader.widget

import kotlin.math.floor

/**
 * State of an audio recording.
 */
data class RecordAudioState(
    val isInProgress: Boolean = false,
    private val startTimeMillis: Long? = null,
    private val endTimeMillis: Long? = null
) {
    /**
     * Limit in seconds, held as a constant on every instance rather than taken from the
     * constructor, so copies keep it.
     */
    val maxDuration = 60

    /**
     * Whether a start time has been set.
     */
    val started = startTimeMillis != null

    /**
     * Duration of the recording in seconds.
     */
    val elapsedSeconds = if (startTimeMillis != null && endTimeMillis != null) {
        // Whole seconds, rounded down: 2999 ms gives 2, never 3.
        floor((endTimeMillis - startTimeMillis) / 1000F).toInt()
    } else 0

    /**
     * Duration of the recording in minutes.
     */
    val elapsedMinutes = if (startTimeMillis != null && endTimeMillis != null) {
        ((endTimeMillis - startTimeMillis) / 1000F) / 60
    } else 0F
}
