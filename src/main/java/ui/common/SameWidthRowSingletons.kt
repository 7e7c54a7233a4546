/*
 * Holds one shared composable lambda that places a zero-width Spacer, taking no horizontal room.
 */
package ui.common

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object SameWidthRowSingletons {
  internal val lambda: @Composable () -> Unit = {
      Spacer(modifier = Modifier.width(0.dp))
  }
}
