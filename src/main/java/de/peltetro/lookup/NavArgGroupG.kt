/*
 * Types a navigation argument as Boolean without setting a default.
 */
package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

object NavArgGroupG {
    fun configure(builder: NavArgumentBuilder) {
        builder.type = NavType.BoolType
    }
}
