/*
 * Fills the shared AudioPopup with recording controls driven by RecordAudioPopupViewModel. Its
 * recording state picks the button title and decides what the close and main buttons do.
 */
package app.reader.widget

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import de.peltetro.lookup.ui.reader.widget.RecordAudioPopupViewModel
import de.silkcodeapps.kohlhammer.feuerwehr.R

/** Records audio for a selection: the button starts, then stops and saves the recording. */
@Composable
fun RecordAudioPopup(onCancel: () -> Unit, onSave: (Uri) -> Unit) {
    val viewModel: RecordAudioPopupViewModel = viewModel()
    // Read at composition; both click lambdas act on this captured value.
    val recording = viewModel.recordingState.isInProgress
    AudioPopup(
        title = stringResource(R.string.reader_record_audio_title),
        onCloseClick = {
            if (recording) viewModel.stopRecording()
            viewModel.resetRecordingState()
            onCancel()
        },
        progress = 0f,
        pageCount = 0,
        buttonTitle = stringResource(if (recording) R.string.reader_record_audio_save else R.string.reader_record_audio_start),
        onButtonClick = {
            if (!recording) viewModel.start() else {
                // Stops and resets the recording before handing the view model's audio file to
                // onSave as a file Uri; the close button does the same without saving.
                viewModel.stopRecording()
                viewModel.resetRecordingState()
                onSave(Uri.fromFile(viewModel.audioFile))
            }
        },
    )
}
