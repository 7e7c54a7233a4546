/*
 * Declares a String navigation argument with no default and no nullability, so routes must supply
 * it.
 */
package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

object MainArgBuilder : (NavArgumentBuilder) -> Unit {
    fun NavArgumentBuilder.configureArgument(): Unit {
        type = NavType.StringType
    }

    override fun invoke(navArgumentBuilder: NavArgumentBuilder) {
        return navArgumentBuilder.configureArgument()
    }
}
