package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

/**
 * Sets the argument type to NavType.IntType without a default.
 */
object NavArgTypeD
{
    fun configureArgument(navArgument: NavArgumentBuilder)
    {
        // Without a default, the argument must be supplied.
        navArgument.type = NavType.IntType
    }
}
