/*
 * Types a navigation argument as Int without setting a default.
 */
package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

object NavArgGroupC {
    fun configure(builder: NavArgumentBuilder) {
        builder.type = NavType.IntType
    }
}
