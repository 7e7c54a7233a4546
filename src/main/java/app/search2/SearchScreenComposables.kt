package app.search2

import androidx.compose.runtime.Composable

/**
 * Composable lambda references for SearchScreen.
 * Provides references to composable lambdas defined in SearchScreenLambda.
 */
internal object SearchScreenComposables {
    /**
     * Reference to SearchScreenContent composable lambda.
     */
    val lambda: @Composable () -> Unit = {
        SearchScreenLambda.SearchScreenContent()
    }
}
