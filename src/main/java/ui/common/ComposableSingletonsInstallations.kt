/*
 * Defines two shared lazy-list item lambdas, created once as object properties: one centers a
 * progress spinner across the row, the other centers a no-sessions message.
 */
package ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R

object ComposableSingletonsInstallations {
  // Loading indicator item
  val sectionDividerLambda: @Composable LazyItemScope.() -> Unit =
    @Composable {
      // Only the width is filled, so the row's height comes from the spinner, unlike the
      // empty-state box below, which fills its whole size.
      Box(modifier = Modifier.fillMaxWidth()) {
        CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
      }
    }

  val noSessionsLambda: @Composable LazyItemScope.() -> Unit =
    @Composable {
      Box(
        modifier = Modifier
          .fillMaxSize()
          .padding(horizontal = spaces(3)),
        contentAlignment = Alignment.Center,
      ) {
        // Centered text alignment matters when the message wraps onto several lines, because the
        // box alignment only centers the text block as a whole.
        Text(
          text = stringResource(R.string.activation_details_no_sessions_message),
          fontSize = fontDimensionResource(R.dimen.text_label_small),
          textAlign = TextAlign.Center,
        )
      }
    }
}
