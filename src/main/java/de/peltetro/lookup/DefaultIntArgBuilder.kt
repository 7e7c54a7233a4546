/*
 * Configures a navigation argument as an Int that a route may leave out.
 */
package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

object DefaultIntArgBuilder : (NavArgumentBuilder) -> Unit {
    fun NavArgumentBuilder.configureArgument(): Unit {
        type = NavType.IntType
        // When the route omits the argument, the destination receives -1 instead.
        defaultValue = -1
    }

    override fun invoke(navArgumentBuilder: NavArgumentBuilder) {
        return navArgumentBuilder.configureArgument()
    }
}
