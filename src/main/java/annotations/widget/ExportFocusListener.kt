package annotations.widget

import androidx.compose.ui.focus.FocusRequester

// Requests focus once the window has gained focus
class ExportFocusListener(private val focusRequester: FocusRequester) : (Boolean) -> Unit {
  /**
   * Focus is requested only on gain; a loss of window focus is ignored.
   */
  override fun invoke(hasFocus: Boolean) {
    if (hasFocus) {
      focusRequester.requestFocus()
    }
  }
}
