package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

/**
 * Int argument with no default, so it is required in the route.
 */
object NavArgGroupE {
    fun configure(builder: NavArgumentBuilder) {
        builder.type = NavType.IntType
    }
}
