package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

/**
 * Sets an argument's type to NavType.LongType, with no default value.
 */
object NavArgTypeGFirst
{
    fun configureArgument(navArgument: NavArgumentBuilder)
    {
        // No default, so the argument must be supplied.
        navArgument.type = NavType.LongType
    }
}
