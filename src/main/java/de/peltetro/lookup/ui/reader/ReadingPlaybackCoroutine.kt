package de.peltetro.lookup.ui.reader

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.State

/**
 * Hides the sheet when there is no pending URI and shows it when there is one.
 */
internal suspend fun  readingPlayback(
    playback: ModalBottomSheetState,
    pendingUri: State<String?>,
) {
    if (pendingUri.value == null) playback.hide() else playback.show()
}
