/*
 * Drives an audio-recording popup. start begins the AudioRecorder and launches a loop that
 * refreshes endTimeMillis while recording. stopRecording stops the recorder and clears
 * isInProgress, which ends that loop on its next check. Elapsed time is endTimeMillis minus
 * startTimeMillis, and every recording writes to the same file in the app cache.
 */
package de.peltetro.lookup.ui.reader.widget

import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.audio.AudioRecorder
import app.reader.widget.RecordAudioState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import kotlin.math.roundToLong

class RecordAudioPopupViewModel(application: Application): AndroidViewModel(application) {

    private fun getContext(): Context = getApplication<Application>()

    var recordingState by mutableStateOf(RecordAudioState())
        private set

    val audioFile = File(getContext().cacheDir, "audio.mp3")
    private val audioRecorder = AudioRecorder(audioFile)

    override fun onCleared() {
        super.onCleared()
        // Stop is called only when a recording is active, so clearing after stopRecording does not
        // stop the recorder twice.
        if (audioRecorder.isRecording()){
            audioRecorder.stop()
        }
    }

    fun resetRecordingState(){
        recordingState = RecordAudioState()
    }

    fun start(){
        audioRecorder.start()
        recordingState = recordingState.copy(
            isInProgress = true,
            startTimeMillis = System.currentTimeMillis(),
            endTimeMillis = System.currentTimeMillis()
        )
        viewModelScope.launch {
            // refresh the elapsed time about 30 times per second
            while (recordingState.isInProgress) {
                // 1000/30 is about 33.33, which rounds to a 33 ms delay between updates.
                delay((1000f/30f).roundToLong())
                recordingState = recordingState.copy(
                    endTimeMillis = System.currentTimeMillis()
                )
            }
        }
    }

    fun stopRecording(){
        audioRecorder.stop()
        recordingState = recordingState.copy(
            isInProgress = false
        )
    }
}
