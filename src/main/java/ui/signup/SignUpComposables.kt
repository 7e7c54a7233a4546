/*
 * Supplies the sign-up screen as a composable lambda drawing only AccountAppBar.
 */
package ui.signup

import account.widget2.AccountAppBar
import androidx.compose.runtime.Composable

object SignUpComposables {

    val signUpScreenLambda: @Composable () -> Unit = {
        AccountAppBar()
    }
}
