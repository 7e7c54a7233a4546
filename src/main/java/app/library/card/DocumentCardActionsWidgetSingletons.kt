/*
 * Holds the badge content that LibraryCardActionButton passes to BadgedBox when badged is true; as
 * object fields, these lambdas are created once and shared by every badged button.
 */
package app.library.card

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Badge
import androidx.compose.material3.MaterialTheme

internal object DocumentCardActionsWidgetSingletons {
  /**
   * Empty content, so the Badge draws only a dot with no text or number.
   */
  internal val badgeContent: @Composable (RowScope.() -> Unit) = {}

  /**
   * Shifts the 8 dp dot 7 dp left and 4 dp down from where BadgedBox places it, in the theme's
   * error color.
   */
  internal  val badgedBoxContent: @Composable (BoxScope.() -> Unit) = {
            Badge(
                modifier = Modifier
                    .size(8.dp)
                    .offset(x = (-7).dp, y = 4.dp),
                containerColor = MaterialTheme.colorScheme.error,
                content = badgeContent,
            )
        }
  }
