/*
 * Holds at most one live MediaRecorder, and isRecording just reports whether the field is set.
 */
package app.audio

import android.media.MediaRecorder
import java.io.File

/** Records the microphone into [file] (AAC in an MPEG-4 container) between [start] and [stop]. */
class AudioRecorder(private val file: File) {
    private var recorder: MediaRecorder? = null

    fun isRecording() = recorder != null

    @Suppress("DEPRECATION")
    fun start() {
        // The field is assigned only after prepare and start succeed, so a failing setup leaves it
        // as it was.
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(file.path)
            prepare()
            start()
        }
    }

    fun stop() {
        val current = recorder
        // Cleared before stopping, so isRecording is false even if stop throws, and the finally
        // block still releases the recorder.
        recorder = null
        current?.run {
            try {
                stop()
            } finally {
                release()
            }
        }
    }
}
