/*
 * Filters edits from the annotation's text field. A text change is measured at the box width, then
 * stored and reported only if its height fits maxHeight. A change to the selection alone is stored
 * without measuring.
 */
package app.reader.gesture

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import app.annotation.Annotation2
import reader.draw.measureTextHeight

/** Accepts a text change only while the measured text still fits the allowed height. */
internal class TextChangeHandler(
    private val gaText: Annotation2.GaTextAnnotation,
    private val textState: MutableState<TextFieldValue>,
    private val maxHeight: Float,
    private val onTextChanged: (String) -> Unit,
) {

    fun handleValueChange(value: TextFieldValue) {
        if (value.text != gaText.text) {
            val h = measureTextHeight(value.text, gaText.fontSize.toFloat(), gaText.box.dx)
            // A rejected edit leaves textState unchanged, so the field keeps its previous text.
            if (h <= maxHeight) {
                onTextChanged(value.text)
                setTextValue(textState, value)
            }
        } else {
            setTextValue(textState, value)
        }
    }

    private fun setTextValue(state: MutableState<TextFieldValue>, value: TextFieldValue) {
        state.value = value
    }
}
