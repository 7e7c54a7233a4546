package de.peltetro.lookup.ui.reader

import androidx.compose.runtime.MutableState

/**
 * Hides the currently visible bookmark sheet.
 *
 * It sets the `menuVisible` state to false.
 *
 * @return A lambda function that hides the bookmark sheet when invoked.
 */
private fun HideSheetAction(
    menuVisible: MutableState<Boolean>
): () -> Unit = {
    menuVisible.value = false
}
