/*
 * States of the bookmark text dialog; Edit carries the text to prefill it.
 */
package app.reader2

sealed class DialogState {
    object Hidden : DialogState()
    data class Edit(val initialText: String?) : DialogState()
    object Closed : DialogState()
}
