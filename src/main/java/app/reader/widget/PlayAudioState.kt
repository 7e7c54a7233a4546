/*
 * Models the popup's playback phases: Initial, Empty during loading or after failure, and Ready
 * with millisecond position and duration.
 */
package app.reader.widget

import kotlin.math.roundToInt

sealed class PlayAudioState {

    object Initial : PlayAudioState()

    object Empty : PlayAudioState()

    data class Ready(
        val positionMillis: Int = 0, val durationMillis: Int = 0, val isPlaying: Boolean = false
    ) : PlayAudioState() {

        val progress = when {
            // Zero duration gives 0 instead of dividing by zero.
            durationMillis == 0 -> 0f
            else -> positionMillis.toFloat() / durationMillis
        }

        val durationSeconds = (durationMillis / 1_000f).roundToInt()
    }
}
