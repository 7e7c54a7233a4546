/*
 * Provides two empty composable BoxScope lambdas, each the same object on every read.
 */
package ui.common

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

object SwipeToRevealSingletons {
    val baseSwipeLambda1: @Composable BoxScope.() -> Unit = {}
    val baseSwipeLambda2: @Composable BoxScope.() -> Unit = {}
}
