/*
 * Declares an optional String navigation argument whose value is null when the route leaves it
 * out.
 */
package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

object NullableArgBuilder : (NavArgumentBuilder) -> Unit {
    fun NavArgumentBuilder.configureArgument(): Unit {
        type = NavType.StringType
        // A null default on a non-nullable argument is rejected when the argument is built, so
        // this flag is needed.
        nullable = true
        defaultValue = null
    }

    override fun invoke(navArgumentBuilder: NavArgumentBuilder) {
        return navArgumentBuilder.configureArgument()
    }
}
