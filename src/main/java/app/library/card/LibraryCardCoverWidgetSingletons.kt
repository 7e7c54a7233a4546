/*
 * Holds Coil SubcomposeAsyncImage loading-slot content that shows LoadingWidget while the painter
 * state is Loading.
 */
package app.library.card

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import ui.common.LoadingWidget

internal object LibraryCardCoverWidgetSingletons {
  internal val coverContent: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) = {
        LoadingWidget()
    }
  }
