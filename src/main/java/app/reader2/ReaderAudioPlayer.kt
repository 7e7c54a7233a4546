/*
 * Plays one stored media file at a time for the view model's document and publishes progress as
 * Compose state. Each play replaces any earlier MediaPlayer, and completion or stop releases it
 * and returns to Idle. Pause, resume and rewind act only while Active with a live player, and
 * releasePlayer frees it without touching state.
 */
package app.reader2

import android.media.MediaPlayer
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import annotations.converters.StoragePaths
import de.peltetro.lookup.ui.reader.ReaderViewModel
import java.io.File

/**
 * Verantwortlich für die Audiowiedergabe im Reader.
 * Kapselt MediaPlayer und Playback-State sowie zugehörige Verwaltung.
 */
class ReaderAudioPlayer(
    private val viewModel: ReaderViewModel,
) {
    private var player: MediaPlayer? = null
    /**
     * Observable Compose state; starts Idle.
     */
    private val state = mutableStateOf<PlaybackState>(PlaybackState.Idle)

    /**
     * Completion listener: frees the finished player and returns to Idle.
     */
    private fun onPlaybackComplete(player: MediaPlayer) {
        player.release()
        this.player = null
        setState(PlaybackState.Idle)
    }

    private fun setState(value: PlaybackState) {
        state.value = value
    }

    fun stop() {
        // Rewind runs first, while state is still Active, because once Idle it does nothing.
        rewind()
        player?.release()
        player = null
        setState(PlaybackState.Idle)
    }

    fun getState(): PlaybackState = state.value

    fun play(mediaId: Long) {
        val file: File =
            StoragePaths.getMediaFile(
                viewModel.getApplication(),
                viewModel.documentId,
                mediaId,
            )

        // A missing file leaves state and any current player untouched.
        if (!file.exists()) return
        // Goes Active before the player exists, and is reset to Idle below if MediaPlayer.create
        // returns null.
        setState(PlaybackState.Active(isInProgress = true))
        player?.stop()
        player?.release()
        player =
            MediaPlayer.create(viewModel.getApplication(), Uri.fromFile(file))?.also {
                it.start()
                it.setOnCompletionListener(::onPlaybackComplete)
            }
        if (player == null) setState(PlaybackState.Idle)
    }

    fun releasePlayer() {
        player?.release();
        player = null
    }

    fun togglePlayPause() {
        val currentState = getState()
        if (currentState !is PlaybackState.Active) return
        player?.let { safePlayer ->
            if (safePlayer.isPlaying) {
                safePlayer.pause()
                setState(currentState.copy(isInProgress = false))
            } else {
                safePlayer.start()
                setState(currentState.copy(isInProgress = true))
            }
        }
    }

    fun rewind() {
        val currentState = getState()
        if (currentState !is PlaybackState.Active) return
        player?.let { p ->
            p.pause()
            p.seekTo(0)
            // Stays Active but paused at zero, so togglePlayPause resumes from the start.
            setState(currentState.copy(isInProgress = false))
        }
    }
}
