/*
 * Size-change callback that stores only the width, as a Float, in the given state and drops the
 * height.
 */
package app.reader.gesture

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

private class SizeStateCallback(private val state: MutableState<Float>) :
    (IntSize) -> Unit {
    override fun invoke(size: IntSize) {
        state.value = size.width.toFloat()
    }
}
