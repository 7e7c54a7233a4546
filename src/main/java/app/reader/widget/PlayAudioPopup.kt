/*
 * Shows the audio playback popup only while the view model's state is Ready, with its button
 * starting or pausing playback and its close action resetting first.
 */
package app.reader.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.peltetro.lookup.ui.util.OnBackgroundEvent
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun PlayAudioPopup(viewModel: PlayAudioPopupViewModel, onDismiss: () -> Unit) {
    val state = viewModel.state

    // Any other state renders nothing, so no popup appears until the audio is ready.
    if (state !is PlayAudioState.Ready) return

    AudioPopup(
        title = stringResource(R.string.sound_playback_title),
        onCloseClick = {
            viewModel.reset()
            onDismiss()
        },
        progress = state.progress,
        pageCount = state.durationSeconds,
        buttonTitle = if (state.isPlaying) stringResource(R.string.common_stop) else stringResource(R.string.common_play),
        onButtonClick = {
            if (state.isPlaying) viewModel.pause() else viewModel.start()
        }
    )

    // Moving to the background resets playback and dismisses, the same as closing.
    OnBackgroundEvent {
        viewModel.reset()
        onDismiss()
    }
}
