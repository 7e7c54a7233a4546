/*
 * Models playback as idle, or active with a running-or-paused flag.
 */
package app.reader2

sealed class PlaybackState {
    object Idle : PlaybackState()
    data class Active(val isInProgress: Boolean) : PlaybackState()
}
