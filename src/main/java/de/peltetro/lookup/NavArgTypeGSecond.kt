package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

/**
 * Sets the argument type to NavType.LongType without a default.
 */
object NavArgTypeGSecond
{
    fun configureArgument(navArgument: NavArgumentBuilder)
    {
        // Without a default, the argument must be supplied.
        navArgument.type = NavType.LongType
    }
}
