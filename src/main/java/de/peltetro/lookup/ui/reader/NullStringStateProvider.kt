package de.peltetro.lookup.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Provider providing a function that returns a MutableState containing null string state.
 */
internal object NullStringStateProvider : () -> MutableState<String?> {
    /**
     * Invokes the function, returning a mutable state initialized to null.
     *
     * @return MutableState containing a nullable String, initialized to null.
     */
    override fun invoke(): MutableState<String?> = mutableStateOf(null)
}
