/*
 * Wraps a MediaPlayer for one audio Uri and exposes its playback as observable Compose state. On
 * creation a coroutine moves state from Initial to Empty, prepares the player off the main thread,
 * and then publishes Ready with the duration; if preparation fails, the player is released and
 * state stays Empty. start, pause and reset need state to be Ready, since each casts it and uses
 * the player. While playing, a polling loop copies the player position into state until isPlaying
 * turns false. Completion and reset both return to a fresh Ready at position zero.
 */
package app.reader.widget

import android.app.Application
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToLong

class PlayAudioPopupViewModel @AssistedInject constructor(
    @Assisted uri: Uri,
    application: Application
) : AndroidViewModel(application) {

    companion object {

        /**
         * The Uri is assisted rather than injected, so ViewModelProvider needs this factory to
         * build the view model with a Uri known only at runtime.
         */
        fun provideFactory(assistedFactory: AssistedFactory, uri: Uri): ViewModelProvider.Factory =
            ViewModelFactory(assistedFactory, uri)

        private class ViewModelFactory(
            private val factory: AssistedFactory, private val uri: Uri
        ) : ViewModelProvider.Factory {

            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // modelClass is ignored: every call builds this view model from the stored Uri.
                return factory.create(uri) as T
            }
        }
    }

    @dagger.assisted.AssistedFactory
    interface AssistedFactory {
        fun create(uri: Uri): PlayAudioPopupViewModel
    }

    var state: PlayAudioState by mutableStateOf(PlayAudioState.Initial)
        private set

    /**
     * Assigned only after preparation succeeds; on failure the coroutine returns first, leaving it
     * uninitialized.
     */
    private lateinit var mediaPlayer: MediaPlayer

    init {
        val context = getApplication<Application>()
        viewModelScope.launch {
            state = PlayAudioState.Empty
            mediaPlayer = MediaPlayer().apply {
                setAudioAttributes(
                    AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA).build()
                )
                try {
                    // setDataSource and prepare block, so they run on the IO dispatcher and leave
                    // the main thread free.
                    withContext(Dispatchers.IO) {
                        setDataSource(context, uri)
                        prepare()
                    }
                } catch (e: Exception) {
                    // The half-built player is released here, and return@launch skips the
                    // assignment, so state stays Empty.
                    release()
                    return@launch
                }
            }
            // A fresh Ready has position 0 and isPlaying false, which also ends the polling loop
            // started in start.
            mediaPlayer.setOnCompletionListener {
                state = PlayAudioState.Ready(durationMillis = mediaPlayer.duration)
            }
            state = PlayAudioState.Ready(durationMillis = mediaPlayer.duration)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // mediaPlayer is assigned inside the coroutine: a player that never got there has nothing
        // to release.
        if (!::mediaPlayer.isInitialized) return
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        mediaPlayer.release()
    }

    fun pause() {
        mediaPlayer.pause()
        // The copy keeps the last position; isPlaying false makes the start loop exit at its next
        // check.
        state = (state as PlayAudioState.Ready).copy(isPlaying = false)
    }

    fun start() {
        mediaPlayer.start()
        state = (state as PlayAudioState.Ready).copy(isPlaying = true)
        // Each call launches its own loop on viewModelScope, so clearing the view model cancels
        // it.
        viewModelScope.launch {
            while ((state as PlayAudioState.Ready).isPlaying) {
                // The condition re-reads state each pass, so pause, completion or reset stops the
                // loop; the delay rounds 33.33 ms to 33 ms.
                state = (state as PlayAudioState.Ready).copy(
                    positionMillis = mediaPlayer.currentPosition
                )
                // Update the position roughly 30 times per second
                delay((1000 / 30f).roundToLong())
            }
        }
    }

    fun reset() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
        }
        mediaPlayer.seekTo(0)
        // Replacing state rather than copying it zeroes the position and sets isPlaying false,
        // stopping any running poll loop.
        state = PlayAudioState.Ready(durationMillis = mediaPlayer.duration)
    }
}
