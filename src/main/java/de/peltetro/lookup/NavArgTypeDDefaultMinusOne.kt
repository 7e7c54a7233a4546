/*
 * Configures a navigation argument as an integer that takes -1 when the route does not supply it.
 */
package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

object NavArgTypeDDefaultMinusOne
{
    fun configureArgument(navArgument: NavArgumentBuilder)
    {
        navArgument.type = NavType.IntType
        navArgument.defaultValue = -1
    }
}
