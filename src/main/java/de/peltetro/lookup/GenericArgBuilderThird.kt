/*
 * Declares a navigation argument of type Int with no default value, so every route to the
 * destination must supply it.
 */
package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

object GenericArgBuilderThird : (NavArgumentBuilder) -> Unit {
    fun NavArgumentBuilder.configureArgument(): Unit {
        type = NavType.IntType
    }

    override fun invoke(navArgumentBuilder: NavArgumentBuilder) {
        return navArgumentBuilder.configureArgument()
    }
}
