/*
 * Holds two shared composable lambdas that emit nothing, each exposed through an internal alias.
 */
package ui.common

import androidx.compose.runtime.Composable

internal object TopAppBarSingletons {
  private val lambda1Composable: @Composable () -> Unit = {
      }

  internal val lambda1 = lambda1Composable

  private val lambda2Composable: @Composable () -> Unit = {
      }

  internal val lambda2 = lambda2Composable
}
