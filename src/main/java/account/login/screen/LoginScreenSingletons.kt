/*
 * Holds a composable lambda that renders the account app bar.
 */
package account.login.screen

import account.widget2.AccountAppBar
import androidx.compose.runtime.Composable

object LoginScreenSingletons {
	val content = @Composable {
		AccountAppBar()
	}
}
