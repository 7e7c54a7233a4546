package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

/**
 * Long argument with no default, so it is required in the route.
 */
object NavArgGroupE {
    fun configure(builder: NavArgumentBuilder) {
        builder.type = NavType.LongType
    }
}
