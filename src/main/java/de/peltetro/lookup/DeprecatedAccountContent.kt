/*
 * Shows the deprecated social network account screen, with the modifier supplied on each call and
 * the controller stored at construction.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import de.peltetro.lookup.ui.main.account.deprecated.SocialNetworkDeprecatedScreen

class DeprecatedAccountContent(
    private val navController: NavHostController,
) {
    @Composable
    fun Content(modifier: Modifier) {
        SocialNetworkDeprecatedScreen(modifier, navController)
    }
}
