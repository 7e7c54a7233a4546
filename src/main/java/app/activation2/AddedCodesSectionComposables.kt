package app.activation2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Composable lambda references for AddedCodesSection.
 * Provides references to composable lambdas defined in AddedCodesSectionLambda.
 */
internal object AddedCodesSectionComposables {
    /**
     * Reference to AddedCodesContent composable lambda.
     */
    val lambda: @Composable LazyItemScope.() -> Unit = {
        AddedCodesSectionLambda.AddedCodesContent(this)
    }
}
