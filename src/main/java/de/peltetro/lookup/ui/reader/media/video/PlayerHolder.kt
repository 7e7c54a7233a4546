/*
 * Owns a lazily built media3 Player as Compose state and releases it when composition forgets or
 * abandons the holder. On release it records the current media id, item index and position. The
 * next player created consumes that record at its first timeline change, seeking back only if the
 * same item sits at that index.
 */
package de.peltetro.lookup.ui.reader.media.video

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.Player
import androidx.media3.common.Timeline

class PlayerHolder(private val factory: () -> Player) : RememberObserver {
    /**
     * Media id, window index and position in milliseconds; null when there is nothing to restore.
     */
    private var resumePosition: Triple<String, Int, Long>? = null
    /**
     * Reused for every getWindow lookup, so the listener allocates no Window per timeline change.
     */
    private val window = Timeline.Window()
    val playerState: MutableState<Player?> = mutableStateOf(null)

    override fun onAbandoned() = releasePlayer()

    override fun onForgotten() = releasePlayer()

    override fun onRemembered() {
        // nothing
    }

    fun createPlayer() {
        // A second call while a player exists keeps the current one.
        if (playerState.value != null) {
            return
        }
        val player = factory()
        player.addListener(
            object : Player.Listener {
                override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                    resumePosition?.let { (id, index, position) ->
                        if (!timeline.isEmpty && timeline.windowCount > index) {
                            // Example: a saved record ("a", 2, 45000) and a timeline of three
                            // windows whose window 2 has id "a" seeks to index 2 at 45000 ms; with
                            // two windows, nothing seeks.
                            if (id == timeline.getWindow(index, window).mediaItem.mediaId) {
                                player.seekTo(index, position)
                            }
                        }
                        // Cleared after the first timeline change whatever the outcome, so an
                        // empty or mismatched timeline drops the saved position.
                        resumePosition = null
                    }
                }
            }
        )
        playerState.value = player
    }

    fun releasePlayer() {
        playerState.value?.let {
            it.currentMediaItem?.let { item ->
                val index = it.currentMediaItemIndex
                // With no current item, any earlier record is left untouched.
                resumePosition = Triple(item.mediaId, index, it.currentPosition)
            }
            it.release()
        }
        // Clearing the state lets observers see that no player exists and lets createPlayer build
        // a new one.
        playerState.value = null
    }
}
