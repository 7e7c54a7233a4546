package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

/**
 * Declares a nav argument of type Long with no default, so the route must supply it.
 */
object GenericArgBuilder : (NavArgumentBuilder) -> Unit {
    fun NavArgumentBuilder.configureArgument(): Unit {
        type = NavType.LongType
    }

    override fun invoke(navArgumentBuilder: NavArgumentBuilder) {
        return navArgumentBuilder.configureArgument()
    }
}
