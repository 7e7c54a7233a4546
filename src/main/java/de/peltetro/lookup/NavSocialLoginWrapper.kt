/*
 * Hosts the social-network login screen. Content takes the modifier on each call and pairs it with
 * the controller stored when the wrapper was built.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import socialnetwork.deprecated.login.SocialNetworkDeprecatedLoginScreen

class NavSocialLoginWrapper(
    private val navController: NavHostController,
) {
    @Composable
    fun Content(modifier: Modifier) {
        SocialNetworkDeprecatedLoginScreen(modifier = modifier, navController = navController)
    }
}
